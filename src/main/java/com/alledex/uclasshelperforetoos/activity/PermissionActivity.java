/*
 * Routes one status code from PermissionChecker to the matching system screen: device-admin
 * activation, the storage permission dialog or the usage-access settings page. Every answer path,
 * including a denial or a cancel, ends in finish(). Whether the permission was granted is
 * therefore decided by the caller's next check, not here. The static flags track the lifecycle, so
 * other classes can read them without holding this instance.
 */
package com.alledex.uclasshelperforetoos.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.alledex.uclasshelperforetoos.PermissionChecker;
import com.alledex.uclasshelperforetoos.knox.DeviceAdmin;

/**
 * Asks for the first permission that PermissionChecker reports missing, then finishes so that
 * MainActivity's request 10 returns and its checks run again.
 */
public class PermissionActivity extends Activity {
    /**
     * True from onCreate until onDestroy, so it stays true after finish() until the activity is
     * destroyed; being static, it is shared by every instance.
     */
    public static boolean active = false;
    /**
     * True only between onResume and onPause.
     */
    public static boolean visible = false;

    /**
     * Marks the API 23 requestPermissions call used in case 5.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;

        // Only codes 2, 5 and 4 open a screen; any other status, including the one for nothing
        // missing, finishes at once and starts nothing.
        switch (new PermissionChecker(this).getPermissionStatus()) {
            case 2:
                Intent admin = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                admin.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, DeviceAdmin.class));
                // Request code 2 is never read back; onActivityResult finishes for every code.
                startActivityForResult(admin, 2);
                break;

            case 5:
                // Both storage permissions go in one request, and the answer arrives in
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                break;

            case 4:
                startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 4);
                break;

            default:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code and data are ignored, because the caller checks again after this activity
        // finishes.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are ignored for the same reason; the caller reads the real permission
        // state itself.
        finish();
    }

    @Override
    protected void onDestroy() {
        active = false;
        super.onDestroy();
    }
}
