/*
 * Sends broadcasts through the Robolectric application and checks what EToosStartReceiver does. It
 * looks at three things: the booting flag in SettingsStore, lines in the day's FileLogger log, and
 * whether MainActivity is started. BOOT_COMPLETED always stores the flag, and only auto-start
 * "true" launches the activity. Another action changes neither the flag nor the started
 * activities.
 */
package com.alledex.uclasshelperforetoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alledex.util.FileLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EToosStartReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Registered receivers run on the main looper, so it is drained before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootLogsStoresBootingAndStartsMainActivityWhenAutoStartIsOn() throws IOException {
        SettingsStore.setAutoStart(app, "true");
        boot();

        assertEquals("true", SettingsStore.getBooting(app));
        String log = new String(Files.readAllBytes(new File(new FileLogger().getLogPath()).toPath()));
        assertTrue(log.contains("BOOT_COMPLETED Received"));
        assertTrue(log.contains("BOOT_COMPLETED auto:true"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void noStartWhenAutoStartIsOffNorForAnotherAction() {
        // Auto-start is left unset, which SettingsStoreTest shows reads as "false".
        boot();
        // The booting flag is stored even though no activity starts.
        assertEquals("true", SettingsStore.getBooting(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        SettingsStore.setBooting(app, "false");
        SettingsStore.setAutoStart(app, "true");
        // Called directly rather than broadcast, so no manifest filter screens the action; the
        // flag staying "false" shows the receiver checks the action itself.
        new EToosStartReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("false", SettingsStore.getBooting(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
