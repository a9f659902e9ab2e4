package com.alledex.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A class to implement a simple file logger.
 */
public class FileLogger {
    private static final String TAG = "FileLogger";
    /**
     * Shared with CrashHandler, which writes Log.txt into the same folder. That name lacks the
     * default "_Log.txt" suffix, so the cleanup here never deletes it.
     */
    private static final String LOG_DIR =
            Environment.getExternalStorageDirectory() + File.separator + "U-Class Helper";
    private static final String DEFAULT_SUFFIX = "_Log.txt";
    private static final int MAX_LINES = 100;

    private File logFile = null;
    private String fileSuffix = DEFAULT_SUFFIX;
    private List<String> buffer = new ArrayList<>();
    private int maxBuffered = MAX_LINES;

    /**
     * Constructor.
     */
    public FileLogger() {
        initLogFile();
    }

    /**
     * Constructor.
     *
     * @param suffix file suffix
     */
    public FileLogger(String suffix) {
        // An empty suffix keeps the default. The suffix must not be null, since equals is called
        // on it.
        if (!suffix.equals("")) {
            fileSuffix = suffix;
        }
        initLogFile();
    }

    // Clear old logs, keeping today's and yesterday's.
    private void deleteOldLogs(File folder) {
        if (folder == null) {
            return;
        }

        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }

        String todayStr = getDateString(0) + fileSuffix;
        String yesterdayStr = getDateString(-1) + fileSuffix;

        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();

            // A name counts as a log only if it contains the suffix after at least one character.
            // A file named exactly the suffix, or one using another suffix, is kept.
            if (name.indexOf(fileSuffix) > 0) {
                // Every matching file except today's and yesterday's is deleted each time a logger
                // is constructed.
                if (!todayStr.equals(name) && !yesterdayStr.equals(name)) {
                    try {
                        // The boolean result is ignored, so an undeleted file is tried again on
                        // the next construction.
                        files[i].delete();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    // Initialize the log file. Create log directory if it doesn't exist.
    private void initLogFile() {
        // Create new folder if necessary.
        File fp = new File(LOG_DIR);
        if (!fp.exists()) {
            // mkdirs also creates missing parent folders. Its result is not checked.
            fp.mkdirs();
        }

        // Clear old logs
        deleteOldLogs(fp);

        // Set log file path
        if (logFile == null) {
            // The date is fixed here, so a logger that lives past midnight keeps writing to the
            // file for the day it was created. The path pattern is LOG_DIR/yyyy-MM-dd plus the
            // suffix.
            logFile = new File(LOG_DIR + "/" + getDateString(0) + fileSuffix);
        }
    }

    /**
     * Get the current timestamp and format it.
     *
     * @return formatted timestamp
     */
    public String timestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Return a date string relative to today.
     *
     * @param adj number of days to offset from today.
     * @return formatted date
     */
    public String getDateString(int adj) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        if (adj != 0) {
            // Calendar.add rolls across months and years. For example, -1 on the first of a month
            // gives the last day of the previous month.
            calendar.add(Calendar.DAY_OF_MONTH, adj);
        }
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Add a line of message to the buffer.
     *
     * @param line message to add to log
     */
    public void addToBuffer(String line) {
        if (buffer == null) {
            return;
        }
        // With MAX_LINES at 100, the oldest line is dropped only once more than 100 are held, so
        // the buffer peaks at 101 lines.
        if (buffer.size() > maxBuffered) {
            buffer.remove(0);
        }
        line = timestamp() + line;
        buffer.add(line);
    }

    /**
     * Append a line of message to the log file.
     *
     * @param line      a message appended to log
     * @param overwrite log should be overwritten
     */
    public void writeToFile(String line, boolean overwrite) {
        if (logFile == null) {
            return;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("[MM-dd HH:mm:ss]", Locale.getDefault());
        Date date = new Date();
        String timestamp = dateFormat.format(date);
        String str = timestamp + line + "\n";

        try {
            // Overwrite truncates the file and leaves a single space, so the line below lands
            // after that space.
            if (overwrite) {
                try (FileOutputStream outputStream = new FileOutputStream(logFile)) {
                    outputStream.write(" ".getBytes());
                }
            }

            try (RandomAccessFile ra = new RandomAccessFile(logFile, "rw")) {
                // Seeking to the current length makes the write an append. A newly created file has
                // length 0.
                long position = logFile.length();
                ra.seek(position);
                ra.write(str.getBytes());
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Append log to log file and clear the buffer.
     *
     * @param overwrite log should be overwritten
     */
    public void flushBuffer(boolean overwrite) {
        if (buffer == null) {
            return;
        }

        int size = buffer.size();
        if (size == 0) {
            return;
        }
        if (logFile == null) {
            initLogFile();
        }
        for (int i = 0; i < size; i++) {
            // Only the first line truncates the file, so the later lines are appended after it.
            writeToFile(buffer.get(i), overwrite && i == 0);
        }
        // The buffer is cleared even if writes failed, because writeToFile swallows its errors.
        buffer.clear();
    }

    /**
     * Get the path and filename of log file.
     *
     * @return full file path string
     */
    public String getLogPath() {
        if (logFile == null) {
            return "";
        }
        return logFile.toString();
    }

    /**
     * Get the filename of log file.
     *
     * @return full filename
     */
    public String getLogFileName() {
        if (logFile == null) {
            return "";
        }
        return logFile.getName();
    }
}
