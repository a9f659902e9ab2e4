/*
 * Resolves the launcher activity from the manifest, as the home screen would. It builds that
 * activity through its full create-start-resume cycle and drains the main looper. It then prints
 * the latest toast, a showing dialog, the next started activity and the next started service.
 * Nothing is asserted, so the run passes whatever the app does. The manufacturer and overlay
 * system properties choose the emulated device and default to HUAWEI and true.
 */
package com.alledex.uclasshelperforetoos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app from its launcher entry with Robolectric as the Android host, and prints what it
 * did. Run it with: mvn -q test -Dtest=LaunchApp [-Dmanufacturer=HUAWEI] [-Doverlay=true]
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        ShadowBuild.setManufacturer(System.getProperty("manufacturer", "HUAWEI"));
        // Any value other than "true", ignoring case, parses to false.
        ShadowSettings.setCanDrawOverlays(Boolean.parseBoolean(System.getProperty("overlay", "true")));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Runs work posted to the main looper during setup before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Launched " + main.getName() + " on a " + android.os.Build.MANUFACTURER + " device");
        // Only the latest toast is printed; earlier ones are not shown.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was shown and then dismissed is skipped.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        }
        // getNextStartedActivity removes the oldest unread start from the shadow's queue, so only
        // one is printed.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            System.out.println("Started activity: " + started);
        }
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            System.out.println("Started service: " + service.getComponent().getClassName());
        }
        // True when the activity called finish() during launch.
        System.out.println("Finished: " + activity.isFinishing());
    }
}
