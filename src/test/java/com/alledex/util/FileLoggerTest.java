/*
 * Checks FileLogger's file naming and buffering on the real file system Robolectric provides. A
 * file is named with the date as yyyy-MM-dd in the default locale plus a suffix, inside a "U-Class
 * Helper" folder. A flush empties the buffer, and passing true replaces the file's content.
 * Creating a logger deletes older files that carry its own suffix and leaves all other files.
 */
package com.alledex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {
    @Test
    public void writesTheDaysFileWithItsSuffixAndFlushesTheBufferOnce() throws IOException {
        FileLogger logger = new FileLogger("_Boot.txt");
        File file = new File(logger.getLogPath());
        assertEquals("U-Class Helper", file.getParentFile().getName());
        // Recomputes today's date the same way, so a run that crosses midnight between
        // construction and this line would not match.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + "_Boot.txt",
                file.getName());

        logger.addToBuffer("first");
        logger.addToBuffer("second");
        logger.flushBuffer(false);
        // The second flush writes nothing more, which shows the first one emptied the buffer.
        logger.flushBuffer(false);
        String text = new String(Files.readAllBytes(file.toPath()));
        // Each buffered entry ends in a newline, so two entries split into two parts.
        assertEquals(2, text.split("\n").length);
        assertTrue(text.indexOf("first") < text.indexOf("second"));

        logger.addToBuffer("third");
        logger.addToBuffer("fourth");
        // true replaces the file, so "first" and "second" are gone.
        logger.flushBuffer(true);
        text = new String(Files.readAllBytes(file.toPath()));
        assertEquals(2, text.split("\n").length);
        assertTrue(!text.contains("first") && text.indexOf("third") < text.indexOf("fourth"));
    }

    @Test
    public void constructionRemovesOlderLogsOfItsSuffixOnly() throws IOException {
        FileLogger logger = new FileLogger();
        File folder = new File(logger.getLogPath()).getParentFile();
        // Kept: today's and yesterday's _Log.txt files, an old file with another suffix, and a
        // name with no date.
        String[] kept = {logger.getLogFileName(), logger.getDateString(-1) + "_Log.txt", "2000-01-01_Boot.txt", "Log.txt"};
        // Only an old file with this logger's own suffix is expected to be removed.
        File old = new File(folder, "2000-01-01_Log.txt");
        for (String name : kept) {
            new File(folder, name).createNewFile();
        }
        old.createNewFile();

        // Cleanup runs in the constructor, so a second logger is created after the files exist.
        new FileLogger();
        assertFalse(old.exists());
        for (String name : kept) {
            assertTrue(name, new File(folder, name).exists());
        }
    }
}
