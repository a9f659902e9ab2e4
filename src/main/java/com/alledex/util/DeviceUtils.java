/*
 * Static checks of the running device's maker and API level, read from android.os.Build.
 */
package com.alledex.util;

import android.os.Build;

/**
 * Device checks shared by the activities and PermissionChecker.
 */
public class DeviceUtils {
    public static boolean isHuawei() {
        // Case-insensitive, so "Huawei" matches too; a null MANUFACTURER gives false rather than
        // throwing.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Below Android O, where the overlay check falls back to the app-op check.
     */
    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }
}
