/*
 * Reports which permissions the app still lacks as int codes, where 1 means satisfied, 2 an
 * inactive device admin, 5 missing storage, 4 missing usage access and 3 missing overlay rights.
 * getPermissionStatus runs the admin, storage and usage checks in that order and returns the first
 * code that is not 1, so one missing item hides those after it. canDrawOverlays chooses its test
 * by API level. getAdminStatus fills the admin component and DevicePolicyManager fields on first
 * use and reuses them afterwards.
 */
package com.alledex.uclasshelperforetoos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.alledex.uclasshelperforetoos.knox.DeviceAdmin;
import com.alledex.util.DeviceUtils;

public class PermissionChecker {
    private static final String TAG = "PermissionChecker";
    private Context context;
    private DevicePolicyManager devicePolicyManager = null;
    private ComponentName adminComponent = null;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    private boolean isDeviceAdminActive(Context context) {
        // Stays false until getAdminStatus has filled both fields.
        return adminComponent != null && devicePolicyManager != null && devicePolicyManager.isAdminActive(adminComponent);
    }

    private int getOverlayState(Context context) {
        // Returns 3 when overlays are not allowed and 1 when they are.
        return !this.canDrawOverlays(context) ? 3 : 1;
    }

    @SuppressLint({"NewApi"})
    private boolean isUsageStatsSupported(Context context) {
        boolean usageSupported = true;
        // Usage stats need API 21; below that, getUsageStatsStatus turns this false into 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        } else {
            if (Build.BRAND.compareToIgnoreCase("lge") == 0) {
                if (context.getPackageManager().checkPermission("android.permission.READ_FRAME_BUFFER", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
                }
            }

            // The T108 model counts as unsupported, so getUsageStatsStatus reports 1 for it
            // without checking access.
            if (Build.MODEL.equals("T108")) {
                usageSupported = false;
            }

            return usageSupported;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public int getPermissionStatus() {
        if (this.context == null) {
            return 0;
        } else {
            int result = this.getAdminStatus(this.context);
            if (result != 1) {
                return result;
            } else {
                result = this.getStorageStatus(this.context);
                if (result != 1) {
                    return result;
                } else {
                    result = this.getUsageStatsStatus(this.context);
                    return result;
                }
            }
        }
    }

    public int getAdminStatus(Context context) {
        // Created once and reused, so the first context passed decides the admin component's
        // package.
        if (this.adminComponent == null) {
            this.adminComponent = new ComponentName(context, DeviceAdmin.class);
        }

        if (this.devicePolicyManager == null) {
            this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        }

        // Returns 2 when the admin is not active and 1 when it is.
        return !this.isDeviceAdminActive(context) ? 2 : 1;
    }

    public int getStorageStatus(Context context) {
        // Below API 23 storage counts as granted. Otherwise both permissions must be granted, or
        // the result is 5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readCheck = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!(readCheck == PackageManager.PERMISSION_GRANTED && writeCheck == PackageManager.PERMISSION_GRANTED)) {
                return 5;
            }
        }

        return 1;
    }

    @SuppressLint({"NewApi"})
    public boolean canDrawOverlays(Context context) {
        // Before API 23 overlay rights are granted at install time, so true is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            return Settings.canDrawOverlays(context);
        } else if (Settings.canDrawOverlays(context)) {
            return true;
        } else if (DeviceUtils.isLegacyDevice()) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (manager != null) {
                try {
                    // Only MODE_ALLOWED counts. Any other mode, or an exception, means no overlay.
                    int result = manager.checkOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
                    return result == AppOpsManager.MODE_ALLOWED;
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            // Try to add a dummy overlay view to test the permission.
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    return false;
                } else {
                    // Probe: a 0 by 0 view that cannot take focus or touches is added and removed
                    // at once. If addView throws, the permission counts as missing.
                    View myView = new View(context);
                    int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    WindowManager.LayoutParams params;
                    // TYPE_APPLICATION_OVERLAY is required from API 26, and TYPE_SYSTEM_ALERT is
                    // used below it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.TRANSPARENT);
                    } else {
                        params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, flags, PixelFormat.TRANSPARENT);
                    }

                    myView.setLayoutParams(params);
                    windowManager.addView(myView, params);
                    windowManager.removeView(myView);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public int getUsageStatsStatus(Context context) {
        // Returns 1 when usage stats do not apply to the device, 4 when they apply but access is
        // not allowed, and 1 otherwise. Example: on API 22 with access off, supported is true and
        // access is false, giving 4.
        return !this.isUsageStatsSupported(context) ? 1 : (!this.hasUsageStatsAccess(context) ? 4 : 1);
    }

    @SuppressLint({"NewApi"})
    public boolean hasUsageStatsAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow reports a denied op as a mode instead of throwing. Only MODE_ALLOWED
        // counts as access.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
