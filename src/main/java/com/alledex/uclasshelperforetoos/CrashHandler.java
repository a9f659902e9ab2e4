/*
 * Process-wide handler for uncaught exceptions that writes the stack trace to Log.txt in a folder
 * on external storage and then ends the process. The trace is captured into a string first. The
 * file is then reset to a single space, and the timestamp header and the trace are appended after
 * it, so the file holds only the latest crash.
 */
package com.alledex.uclasshelperforetoos;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String LOG_DIR =
            Environment.getExternalStorageDirectory() + File.separator + "U-Class Helper";
    private final Activity activity;
    private final String NEWLINE = "\n";
    private File logFile;

    public CrashHandler(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable ex) {
        final StringWriter messageWriter = new StringWriter();
        final PrintWriter messagePrinter = new PrintWriter(messageWriter);

        ex.printStackTrace(messagePrinter);

        File fp = new File(LOG_DIR);
        if (!fp.exists()) {
            fp.mkdir();
        }

        logFile = new File(LOG_DIR + "/Log.txt");
        SimpleDateFormat dateFormat = new SimpleDateFormat("[MM-dd HH:mm:ss]", Locale.getDefault());
        Date date = new Date();
        String timestamp = dateFormat.format(date);
        String str = "********** " + timestamp + " *********\n";

        try {
            // Opening a FileOutputStream without append truncates Log.txt to one space. A failure
            // here is ignored, and the append below still runs.
            FileOutputStream outputStream = new FileOutputStream(logFile);
            outputStream.write(" ".getBytes());
            outputStream.close();
        } catch (Exception e) {
            // ignore
        }

        try {
            RandomAccessFile ra = new RandomAccessFile(logFile, "rw");
            long position = logFile.length();
            ra.seek(position);
            ra.write(str.getBytes());
            ra.write(messageWriter.toString().getBytes());
            ra.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        logFile = null;

        // Ends the process with status 10 right after the log is written, so the exception goes to
        // no other handler.
        System.exit(10);
    }
}
