/*
 * Static accessors for the app's settings, all kept in one private SharedPreferences file named
 * UClassHelperForEtoos. Each public getter and setter maps to one key with a fixed default. auto
 * and booting hold the strings "true" or "false", settingOnOff holds an int that defaults to -1,
 * and bootingtime holds a long that defaults to 0. Each setter commits before returning, so the
 * write is finished when the call returns.
 */
package com.alledex.uclasshelperforetoos;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    public static void setAutoStart(Context context, String value) {
        putStringSetting(context, "auto", value);
    }

    public static String getAutoStart(Context context) {
        // Flags are strings, so callers compare against "true"; any other value, including the
        // default, counts as off where EToosStartReceiver reads it.
        return getStringSetting(context, "auto", "false");
    }

    public static void setSettingOnOff(Context context, int value) {
        putIntSetting(context, "settingOnOff", value);
    }

    public static int getSettingOnOff(Context context) {
        // -1 means never set. MainActivity treats only the value 1 specially, so -1 and 0 behave
        // the same there.
        return getIntSetting(context, "settingOnOff", -1);
    }

    public static String getBooting(Context context) {
        return getStringSetting(context, "booting", "false");
    }

    public static void setBooting(Context context, String value) {
        putStringSetting(context, "booting", value);
    }

    public static void setBootingTime(Context context, long value) {
        putLongSetting(context, "bootingtime", value);
    }

    public static long getBootingTime(Context context) {
        // 0 means no boot time has been stored.
        return getLongSetting(context, "bootingtime", 0);
    }


    /**
     * Each key must keep one type, because reading a key with a getter of another type makes
     * SharedPreferences throw ClassCastException.
     */
    private static void putIntSetting(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(
                "UClassHelperForEtoos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        // commit writes to disk on the calling thread before it returns.
        editor.commit();
    }

    private static void putLongSetting(Context context, String key, long value) {
        SharedPreferences settings = context.getSharedPreferences(
                "UClassHelperForEtoos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private static void putStringSetting(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(
                "UClassHelperForEtoos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static void putBooleanSetting(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(
                "UClassHelperForEtoos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static String getStringSetting(Context context, String key, String defVal) {
        SharedPreferences settings = context.getSharedPreferences(
                "UClassHelperForEtoos", Context.MODE_PRIVATE);
        return settings.getString(key, defVal);
    }

    private static int getIntSetting(Context context, String key, int defVal) {
        SharedPreferences settings = context.getSharedPreferences(
                "UClassHelperForEtoos", Context.MODE_PRIVATE);
        return settings.getInt(key, defVal);
    }

    private static long getLongSetting(Context context, String key, long defVal) {
        SharedPreferences settings = context.getSharedPreferences(
                "UClassHelperForEtoos", Context.MODE_PRIVATE);
        return settings.getLong(key, defVal);
    }

    private static boolean getBooleanSetting(Context context, String key, boolean defVal) {
        SharedPreferences settings = context.getSharedPreferences(
                "UClassHelperForEtoos", Context.MODE_PRIVATE);
        return settings.getBoolean(key, defVal);
    }

}
