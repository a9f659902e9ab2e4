/*
 * Entry screen that makes sure the app may draw overlays, then starts UClassHelperService and
 * closes. It installs CrashHandler, exits at once on non-Huawei devices, and skips all checks when
 * overlays are already allowed. Otherwise it runs a loop through the static MainHandler. Message
 * 15 runs checkPermissions, which either opens a settings or permission screen whose result posts
 * 15 again, or sets step to 5 and posts 17. Message 17 calls proceedToNextStep, which launches the
 * service once step is 5.
 */
package com.alledex.uclasshelperforetoos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.alledex.uclasshelperforetoos.activity.PermissionActivity;
import com.alledex.uclasshelperforetoos.service.UClassHelperService;
import com.alledex.util.DeviceUtils;
import com.alledex.util.ServiceLauncher;

public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";
    /**
     * Static, and created only when the overlay check in onCreate fails. On the direct-launch path
     * it stays null or holds a live earlier instance's handler; onDestroy drops its own.
     */
    public static MainHandler mHandler;
    /**
     * Progress marker: 4 while the overlay check has not yet passed, 5 once checkPermissions has
     * passed. proceedToNextStep posts a new check at 4 and starts the service at 5.
     */
    private int step = 4;
    private PermissionChecker mChecker = null;
    /**
     * Set only when storage is denied, and then only if settingOnOff is not 1. Otherwise it keeps
     * its earlier value; proceedToNextStep resets it.
     */
    private boolean needPermission = false;

    /**
     * Start service
     */
    private void launchService() {
        Intent intent = new Intent(this, UClassHelperService.class);
        ServiceLauncher.start(this, intent);
        // The activity closes right after starting the service, so on the direct path it never
        // stays on screen.
        finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermissions(boolean gotoStep) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = mChecker.getStorageStatus(this);

            // Storage permission not granted
            if (result == 5) {
                if (SettingsStore.getSettingOnOff(this) != 1) {
                    needPermission = true;
                } else {
                    needPermission = false;
                }
            }

            // Example: storage is denied and settingOnOff is -1, so needPermission is true. If
            // getPermissionStatus then returns 2 or 5, PermissionActivity opens with request code
            // 10 and this check stops here.
            if (needPermission && mChecker.getPermissionStatus() != 1) {
                requestDeviceAdmin();
                return false;
            }

            if (!mChecker.canDrawOverlays(this)) {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle("").setMessage(getString(R.string.need_overlay_msg)).setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + MainActivity.this.getPackageName()));
                        // Request code 5 brings the result to onActivityResult, which posts
                        // message 15 to check again.
                        MainActivity.this.startActivityForResult(i, 5);
                        // When DeviceUtils.isLegacyDevice() is true, this activity also finishes
                        // right after opening the settings screen.
                        if (DeviceUtils.isLegacyDevice()) {
                            MainActivity.this.closeActivity();
                        }

                    }
                }).create();
                dialog.setCanceledOnTouchOutside(false);
                // The dialog can only be closed with OK, which leads to the overlay settings
                // screen.
                dialog.setCancelable(false);
                dialog.show();
                return false;
            } else {
                step = 5;
                if (mHandler != null) {
                    // Message 17 leads to proceedToNextStep, which starts the service now that
                    // step is 5.
                    mHandler.sendEmptyMessage(17);
                }
            }
        } else {
            step = 5;
            if (mHandler != null) {
                mHandler.sendEmptyMessage(17);
            }
        }
        return true;
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Proceed to next step for MainActivity
     */
    private void proceedToNextStep() {
        Log.i(TAG, "Step : " + step);
        if (step == 4) {
            // At step 4 the check is posted rather than run inline, so it runs on the main looper
            // after this call returns. This relies on mHandler, which onCreate sets just before
            // the first call.
            mHandler.sendEmptyMessage(15);
        } else if (step == 5) {
            if (needPermission == true) {
                // Resets PermissionActivity's static active and visible fields when a permission
                // screen was needed.
                needPermission = false;
                PermissionActivity.active = false;
                PermissionActivity.visible = false;
            }

            launchService();
        }
    }

    /**
     * Open the permission screen for device admin.
     */
    private boolean requestDeviceAdmin() {
        Intent intent = new Intent(this, PermissionActivity.class);
        intent.putExtra("Service", "NoCheckService");
        intent.putExtra("Type", "DeviceAdmin");
        // If starting the permission screen throws, the exception is swallowed and false is
        // returned; checkPermissions returns false either way.
        try {
            startActivityForResult(intent, 10);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both request codes re-run the whole check whatever resultCode is, so the next step
        // depends only on the state checkPermissions reads again.
        switch (requestCode) {
            case 5:
                mHandler.sendEmptyMessage(15);
                break;

            case 10:
                mHandler.sendEmptyMessage(15);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed first, so a crash anywhere later in this process is logged to file and ends
        // the process.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        if (!DeviceUtils.isHuawei()) {
            Toast.makeText(this, R.string.support_only_huawei, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mChecker = new PermissionChecker(this);
        if (mChecker.canDrawOverlays(this)) {
            // Start service directly
            launchService();
        } else {
            // Created on the main looper, so messages are handled on the UI thread, where the
            // dialogs and activity starts run.
            mHandler = new MainHandler(getMainLooper());
            proceedToNextStep();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static handler holds this activity, so release it once the activity is gone.
        if (mHandler != null && mHandler.owner() == this) {
            mHandler = null;
        }
    }

    /**
     * Inner handler, so it holds its MainActivity. owner lets onDestroy tell whether the static
     * field still points at this instance's handler.
     */
    public final class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        private MainActivity owner() {
            return MainActivity.this;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 15:
                    // Drops queued copies of the same code, so several posts lead to a single
                    // check.
                    this.removeMessages(15);
                    checkPermissions(false);
                    break;

                case 17:
                    this.removeMessages(17);
                    proceedToNextStep();
                    break;
            }
        }
    }
}
