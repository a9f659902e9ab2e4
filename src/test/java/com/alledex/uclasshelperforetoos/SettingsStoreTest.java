/*
 * Pins down how SettingsStore stores its values: the preference file name, each key and its type,
 * and the default returned for an absent key. Writes go through SettingsStore and are read back
 * directly from SharedPreferences. This catches a renamed key or file that a plain round trip
 * would miss.
 */
package com.alledex.uclasshelperforetoos;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    @Test
    public void settingsLiveInTheAppPreferencesAndHaveDefaultsWhenUnset() {
        Context context = RuntimeEnvironment.getApplication();
        // Auto-start and booting default to the string "false", not a boolean; settingOnOff
        // defaults to -1 and booting time to 0.
        assertEquals("false", SettingsStore.getAutoStart(context));
        assertEquals(-1, SettingsStore.getSettingOnOff(context));
        assertEquals("false", SettingsStore.getBooting(context));
        assertEquals(0, SettingsStore.getBootingTime(context));

        SettingsStore.setAutoStart(context, "true");
        SettingsStore.setSettingOnOff(context, 1);
        SettingsStore.setBooting(context, "true");
        SettingsStore.setBootingTime(context, 1234L);

        SharedPreferences stored = context.getSharedPreferences("UClassHelperForEtoos", Context.MODE_PRIVATE);
        assertEquals("true", stored.getString("auto", null));
        // The fallback 0 differs from SettingsStore's -1 default, so reading 1 shows the value was
        // really stored.
        assertEquals(1, stored.getInt("settingOnOff", 0));
        assertEquals("true", stored.getString("booting", null));
        // The key is lower-case "bootingtime", unlike "settingOnOff".
        assertEquals(1234L, stored.getLong("bootingtime", 0));
        assertEquals("true", SettingsStore.getAutoStart(context));
        assertEquals(1, SettingsStore.getSettingOnOff(context));
        assertEquals("true", SettingsStore.getBooting(context));
        assertEquals(1234L, SettingsStore.getBootingTime(context));
    }
}
