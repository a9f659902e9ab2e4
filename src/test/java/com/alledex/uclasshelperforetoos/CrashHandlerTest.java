/*
 * Checks that launching MainActivity installs a CrashHandler as the default uncaught-exception
 * handler. It also checks that the handler ends the process with status 10 and writes the
 * exception and its stack trace to Log.txt on external storage. A SecurityManager that throws from
 * checkExit turns System.exit into a catchable exception, so the test JVM survives. The previous
 * handler is restored in finally, and the security manager is removed there, so later tests run
 * unaffected.
 */
package com.alledex.uclasshelperforetoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /** Stops System.exit so that this JVM lives on, and keeps the status it was given. */
    private static final class ExitStopped extends SecurityException {
        /**
         * The status handed to System.exit; the test expects 10.
         */
        final int status;

        ExitStopped(int status) {
            this.status = status;
        }
    }

    @Test
    public void mainActivityInstallsHandlerThatLogsTheCrashAndExitsWithTen() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The same maker and overlay settings under which MainActivityTest sees MainActivity start
        // its service.
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowSettings.setCanDrawOverlays(true);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashHandler);

            // checkPermission is overridden with an empty body so that installing this manager and
            // every other check pass; only exit is blocked.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    throw new ExitStopped(status);
                }
            });
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("broken"));
            // Reached only if the handler returned without calling System.exit.
            fail("the process was not ended");
        } catch (ExitStopped exit) {
            assertEquals(10, exit.status);
        } finally {
            // Runs even when an assertion fails, so no other test inherits the blocking manager or
            // the crash handler.
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        // The file is read after exit was intercepted, so the handler must have written it before
        // calling System.exit.
        File log = new File(Environment.getExternalStorageDirectory(), "U-Class Helper/Log.txt");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.startsWith(" ********** ["));
        assertTrue(text.contains("java.lang.IllegalStateException: broken"));
        // The exception was created inside this test method, so its stack trace includes a frame
        // from this class.
        assertTrue(text.contains("at " + CrashHandlerTest.class.getName()));
    }
}
