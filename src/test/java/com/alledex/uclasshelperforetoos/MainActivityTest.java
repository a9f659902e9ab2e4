/*
 * Drives MainActivity through its launch paths, with Robolectric shadows setting the device state:
 * maker, overlay permission, storage grants, device admin and the usage-stats app op. Each test
 * sets that state and launches from the launcher intent. It then checks what MainActivity shows or
 * starts: a toast, the overlay dialog, request 10 for PermissionActivity, or UClassHelperService
 * followed by finish. The walk-through test plays both activities by hand. It builds each
 * PermissionActivity from MainActivity's request and delivers the result back, because Robolectric
 * does not connect the two activities itself.
 */
package com.alledex.uclasshelperforetoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.alledex.uclasshelperforetoos.activity.PermissionActivity;
import com.alledex.uclasshelperforetoos.knox.DeviceAdmin;
import com.alledex.uclasshelperforetoos.service.UClassHelperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test runs on a Huawei device unless it overrides this; each test sets the overlay
        // state itself.
        ShadowBuild.setManufacturer("HUAWEI");
    }

    /** Launches the app from its launcher entry and runs its queued messages. */
    private Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, post-create and resume in order.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs anything MainActivity posted to the main looper during setup before the test looks.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantStorage() {
        // Both are granted together because PermissionActivity asks for both in one request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void assertServiceStarted(Activity activity) {
        // Fails with a NullPointerException rather than an assertion message if no service was
        // started.
        assertEquals(UClassHelperService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nonHuaweiDeviceShowsToastAndCloses() {
        // Overlay is granted, so only the maker decides the outcome.
        ShadowBuild.setManufacturer("samsung");
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = launch();

        assertEquals(app.getString(R.string.support_only_huawei), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void huaweiWithOverlayStartsServiceAndCloses() {
        ShadowSettings.setCanDrawOverlays(true);
        assertServiceStarted(launch());
    }

    @Test
    public void overlayDialogOpensSettingsAndItsResultStartsService() {
        // With storage granted, the launch shows the overlay dialog rather than requesting
        // PermissionActivity, as the walk-through test does without it.
        grantStorage();
        ShadowSettings.setCanDrawOverlays(false);
        Activity activity = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.need_overlay_msg), shadowOf(dialog).getMessage());
        // Not cancelable, so back or an outside touch leave it showing.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(app.getString(R.string.ok_btn), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // This 5 is MainActivity's overlay request code; PermissionActivity uses 5 for storage in
        // its own scope.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The package data URI points the settings screen at this app's own entry.
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
        // MainActivity waits for the result instead of finishing.
        assertFalse(activity.isFinishing());

        // The grant comes before the result so MainActivity's re-check sees it. A canceled result
        // still leads to the service, so the outcome follows the overlay state, not the result
        // code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertServiceStarted(activity);
    }

    /** MainActivity's last request for PermissionActivity. */
    private IntentForResult request;

    private PermissionActivity openPermissionActivity(Activity main) {
        // Takes MainActivity's next request for a result and stores it, so returnTo can answer the
        // same intent.
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10, request.requestCode);
        assertEquals(PermissionActivity.class.getName(), request.intent.getComponent().getClassName());
        // Built from MainActivity's intent; setup runs onCreate, which immediately opens the next
        // missing permission or finishes.
        return Robolectric.buildActivity(PermissionActivity.class, request.intent).setup().get();
    }

    private void returnTo(Activity main, PermissionActivity permission) {
        // PermissionActivity must already have finished itself before its result is delivered to
        // MainActivity.
        assertTrue(permission.isFinishing());
        // PermissionActivity never calls setResult, so the test chooses the code sent back here.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
    }

    private void setUsageAccess(int mode) {
        // Usage access is the GET_USAGE_STATS app op for this uid and package; MODE_IGNORED counts
        // as denied and MODE_ALLOWED as granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void walkThroughAsksAdminThenStorageThenUsageAccessThenStartsService() {
        // Usage access denied, admin inactive and storage not granted, so PermissionActivity is
        // needed three times: admin (status 2), storage (5), then usage access (4).
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(false);
        Activity main = launch();
        // Overlay is granted after launch so that MainActivity's re-checks after each round do not
        // stop at the overlay dialog.
        ShadowSettings.setCanDrawOverlays(true);

        PermissionActivity permission = openPermissionActivity(main);
        Intent admin = shadowOf(permission).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        ComponentName adminComponent = admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(new ComponentName(app, DeviceAdmin.class), adminComponent);
        // Activating the admin in the DevicePolicyManager shadow moves the next check past status
        // 2.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(adminComponent);
        shadowOf(permission).receiveResult(admin, Activity.RESULT_OK, null);
        returnTo(main, permission);

        permission = openPermissionActivity(main);
        // Robolectric records requestPermissions as a started activity for result, carrying the
        // same request code.
        assertEquals(5, shadowOf(permission).getNextStartedActivityForResult().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(permission).getLastRequestedPermission().requestedPermissions[1]);
        grantStorage();
        // Robolectric sends no permission answer, so the callback is invoked by hand;
        // PermissionActivity ignores its arguments.
        permission.onRequestPermissionsResult(5, new String[0], new int[0]);
        returnTo(main, permission);

        permission = openPermissionActivity(main);
        Intent usage = shadowOf(permission).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.getAction());
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(permission).receiveResult(usage, Activity.RESULT_OK, null);
        returnTo(main, permission);

        // Once usage access is allowed nothing is missing, so MainActivity starts the service and
        // finishes.
        assertServiceStarted(main);
        assertFalse(PermissionActivity.active);
    }

    @Test
    public void settingOnOffOneSkipsTheWalkThrough() {
        // A settingOnOff of 1 makes MainActivity show the overlay dialog without requesting
        // PermissionActivity, even though storage is not granted here.
        SettingsStore.setSettingOnOff(app, 1);
        ShadowSettings.setCanDrawOverlays(false);
        Activity activity = launch();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void permissionActivityFinishesWhenNothingIsMissing() {
        grantStorage();
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, DeviceAdmin.class));
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // Built without an intent, so only the current device state decides what onCreate does.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();

        assertTrue(permission.isFinishing());
        // Finishing in onCreate started nothing.
        assertNull(shadowOf(permission).getNextStartedActivity());
    }

    @Test
    public void deviceAdminReceiverIsDeclaredWithItsPolicyFile() throws Exception {
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName());
        // Queries the merged manifest: the system needs the receiver to answer
        // ACTION_DEVICE_ADMIN_ENABLED, be guarded by BIND_DEVICE_ADMIN and point its metadata at
        // the device_admin policy XML. get(0) throws if no receiver matches.
        ResolveInfo info = app.getPackageManager()
                .queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA).get(0);
        assertEquals(DeviceAdmin.class.getName(), info.activityInfo.name);
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, info.activityInfo.permission);
        assertEquals(R.xml.device_admin, info.activityInfo.metaData.getInt(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA));
    }
}
