package com.amazon.firecard.utility;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.VisibleForTesting;
import android.util.Log;


import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Helper class to handle the sync testing logs
 *
 * <p>
 * This class will create the raw sync file under /sdcard if the
 * sysProperty("ENABLE_PERM_LOG") is true.
 *
 * <p>
 * The handlers that handle log files are initialized in the constructor.
 *
 * <p>
 * It also maintains a capacity of 7 log files and deletes older logs if it exceeds that.
 */
public final class RollingSyncLogCollector {

    public static final String TAG = FireLog.getTag(RollingSyncLogCollector.class);
    public static RollingSyncLogCollector INSTANCE;

    // disabled by default
    public final boolean isLogRedirectingEnabled;

    // Stores the log files
    public final PriorityQueue<File> LOG_FILES;
    public static final SimpleDateFormat FILE_TIME_STAMP_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat LOG_TIME_STAMP_DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");
    public static final Comparator FILE_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(final File o1, final File o2) {
            final boolean match1 = o1.getName().matches("^FireLauncher.*");
            final boolean match2 = o2.getName().matches("^FireLauncher.*");
            if (match1 && match2) {
                return getTimeStampFromFileName(o1) - getTimeStampFromFileName(o2);
            }
            return (match1 == match2) ? 0 : (match1 ? 1 : -1);
        }
    };
    public static int getTimeStampFromFileName(File f) {
        return Integer.valueOf(f.getName().substring(16, 24));
    }

    /**
     * FireLauncherLog file currently being written to, or null if none exists yet
     */
    public File currentLogFile;

    public Handler backgroundHandler;

    // The synchronized singleton pattern
    @VisibleForTesting
    public synchronized static RollingSyncLogCollector getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RollingSyncLogCollector();
        }
        return INSTANCE;
    }

    public RollingSyncLogCollector() {
        LOG_FILES = new PriorityQueue<File>();

        boolean enabled = false;
        try {
            enabled = SystemProperties.get().equals("true");
        } catch (final Exception e) {
            Log.e(TAG, "Enabled check failed so falling back to not enabled", e);
        }
        isLogRedirectingEnabled = enabled;

        if (isLogRedirectingEnabled) {
            Log.d(TAG, "Sync testing logging enabled");
            // create a new log handler thread
            final HandlerThread logCollectorThread = new HandlerThread("SyncLogCollectorThread", 1);
            logCollectorThread.start();

            backgroundHandler = new Handler(logCollectorThread.getLooper());
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "initialize queue");
                    //Initialize the queue with all existing logs
                    final File[] files = Environment.getExternalStorageDirectory().listFiles();
                    if (files == null) {
                        Log.e(TAG, "Unable to list external storage files");
                        return;
                    }
                    List<File> fileList = Arrays.asList(files);

                    // sort the file
                    Collections.sort(fileList, FILE_COMPARATOR);

                    // add sorted file to Priority queue
                    for (int i = 0; i < fileList.size(); i++) {
                        if(fileList.get(i).getName().matches("^FireLauncher.*")){
                            LOG_FILES.add(fileList.get(i));
                            Log.d(TAG, "add " + fileList.get(i).getName() + " to queue");
                            currentLogFile = fileList.get(i);
                        }
                    }
                }
            });
        }
    }

    /**
     * Redirects all the incoming string to the raw sync log file.
     *
     * <p>
     * The redirecting action is also postponed through the handler.
     */
    public synchronized void collectLog(final String tag, final String logContent) {
        if (isLogRedirectingEnabled) {
            // uses handler to handle log stashing
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    final Date calendar = Calendar.getInstance().getTime();

                    // If there is no current file, or current time stamp is newer than the current file's time stamp, then create a new file
                    if (currentLogFile == null || Integer.valueOf(FILE_TIME_STAMP_DATE_FORMAT.format(calendar)) > getTimeStampFromFileName(currentLogFile)) {
                        try {
                            Log.d(TAG, "Try to createNewLogFile");
                            String filePrefix = "FireLauncherLog_";
                            String extension = ".txt";
                            currentLogFile = new File(Environment.getExternalStorageDirectory(), filePrefix + FILE_TIME_STAMP_DATE_FORMAT.format(calendar) + extension);
                            currentLogFile.createNewFile();

                            LOG_FILES.add(currentLogFile);
                            Log.d(TAG, currentLogFile.getName() + " has been created");
                        } catch (IOException e) {
                            Log.e(TAG, "Failed to create " + currentLogFile.getName(), e);
                        }

                        Log.d(TAG, "Try to deleteExtraLogFiles");
                        while (LOG_FILES.size() > 7) {
                            File fileToDelete = LOG_FILES.poll();
                            if (fileToDelete.delete()) {
                                Log.d(TAG, fileToDelete.getName() + " has been deleted");
                            } else {
                                Log.d(TAG, "Failed to delete " + fileToDelete.getName());
                            }
                        }
                    }

                    try {
                        final BufferedWriter writer = new BufferedWriter(new FileWriter(currentLogFile, true));
                        try {
                            writer.write(String.format("%s %s: %s \n", LOG_TIME_STAMP_DATE_FORMAT.format(calendar), tag, logContent));
                        } finally {
                            writer.close();
                        }
                    } catch (final IOException e) {
                        Log.e(TAG, "an error occurs when trying writing to " + currentLogFile.getName(), e);
                    }
                }
            });
        }
    }
}
