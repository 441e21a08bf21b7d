package com.amazon.tv.util;

import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.PriorityQueue;

/**
 *  Profiles the framerate of a view and logs a report when stopped.
 */
public final class FramerateTest
{
    /** Amount of longest frames to include in report. */
    private static final int NUM_LONGEST_FRAMES = 10;

    /** Frame time in ms used to count slow frames. */
    private static final float SLOW_FRAME_THRESHOLD = 23.0f;

    /** Count of existing reports to create unique report name. */
    public static int sReportCounter = 0;

    /** Whether the test is started or not. */
    public boolean mIsStarted = false;

    /** Method tracing mode: 1 is off, 3 also writes a CSV of all frames on report. */
    public int mMethodTrace = 1;

    /** Indicate to use vsync time or not. */
    public boolean mUseVsyncTime = false;

    // Whether or not logcat is monitored
    public boolean mEnableLogcatMonitor = false;

    /** Thread monitoring logcat for GC messages. */
    public LogcatMonitor mLogcatMonitor = null;

    /** Measure start time. */
    public double mStartTime = 0;

    /** Current time the last time we rendered a frame. */
    public double mCurrentTime = 0;

    /** The root of the view to be tested. */
    public View mView;

    /** A log record for each frame. */
    public ArrayList<FrameData> mFrames;

    /** A priority queue of the longest frames we encountered. */
    public PriorityQueue<Integer> mLongestFrames;

    /** Additional counter for the number of bad (greater than SLOW_FRAME_THRESHOLD) frames. */
    public int mNumberOfSlowFrames = 0;

    /**
     * Global layout listener to log when measure and layout occur.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            // The index is that of the last recorded frame, so it is -1 when no frame has been
            // recorded yet.
            Log.i("FramerateTest",
                    "Measure and Layout occurred at frame " + ((mFrames.size() - 1) + " "
                            + mCurrentTime + " ms"));
        }
    };

    /** Data we store about each frame. */
    public final class FrameData
    {
        /** Time to render the frame. */
        public final long frameTimeMilliseconds;

        /** Total time running thus far. */
        public final double totalTimeSeconds;

        /** Logcat output gathered since last frame. */
        public final String logcatGC;

        /** Constructor. */
        public FrameData(long frameTimeMilliseconds, double totalTime, String logcatGC)
        {
            this.frameTimeMilliseconds = frameTimeMilliseconds;
            this.totalTimeSeconds = totalTime;
            this.logcatGC = logcatGC;
        }

        /** Prints this record as a CSV line starting with the given index. */
        public String printCsv(int format)
        {
            // Locale.US keeps '.' as the decimal mark, so the comma-separated columns stay intact
            // under any default locale.
            return String.format(Locale.US, "%d, %d, %.2f, %s\n",
                    format, frameTimeMilliseconds, totalTimeSeconds, logcatGC);
        }
    }

    /** Thread to monitor logcat. */
    public final class LogcatMonitor extends Thread
    {
        /** Stores all information found while thread is alive. */
        public final StringBuffer mFrameLog;

        public LogcatMonitor()
        {
            mFrameLog = new StringBuffer();
        }

        @Override
        public void run()
        {
            Process process = null;
            BufferedReader reader = null;
            try
            {
                process = Runtime.getRuntime().exec("adb logcat");
                reader = new BufferedReader(new InputStreamReader(
                        process.getInputStream()), 10 * 1024);

                // The interrupt flag is checked only between reads. After report() interrupts,
                // join returns once the next line arrives or the stream ends.
                while(!Thread.currentThread().isInterrupted())
                {
                    String line = reader.readLine();
                    if(line == null)
                        break;
                    // Only lines containing "GC_" are kept. They are appended with no separator
                    // between them.
                    if(line.contains("GC_"))
                        mFrameLog.append(line);
                }
            } catch(Exception e)
            {
                Log.e("FramerateTest", "Logcat monitor exception: " + e.getMessage());
            } finally
            {
                if(process != null)
                    process.destroy();
                if(reader != null)
                {
                    try
                    {
                        reader.close();
                    } catch(IOException e)
                    {
                        Log.e("FramerateTest", "Failed to close logcat reader: " + e.getMessage());
                    }
                }
            }
        }
    }

    /** Returns current time in seconds, based on mUseVsyncTime boolean. */
    public double currentTime()
    {
        // Both branches return seconds: nanos are divided by 1e9 and millis by 1000. For example,
        // 1500 ms gives 1.5.
        return mUseVsyncTime ? FrameTime.getNanos()
                / (1000 * 1000.0 * 1000.0) : System.currentTimeMillis() / 1000.0;
    }

    /** Stops the test and logs a report on the recorded frames. */
    public void report()
    {
        // Calling this when not started does nothing, so a second call logs no second report.
        if(!mIsStarted)
            return;

        // Any mode other than 1 is treated as having started tracing.
        if(mMethodTrace != 1)
            Debug.stopMethodTracing();

        if(mEnableLogcatMonitor)
        {
            if(mLogcatMonitor != null)
            {
                try
                {
                    mLogcatMonitor.interrupt();
                    // join blocks until run() returns. If it throws, mLogcatMonitor stays set.
                    mLogcatMonitor.join();
                    mLogcatMonitor = null;
                } catch(Exception e)
                {
                    Log.e("FramerateTest", "Failed to join logcat monitor: " + e.getMessage());
                }
            }
        }

        // The queue is copied and then sorted in descending order. For example, {16, 40, 25} is
        // listed as "40 25 16".
        ArrayList<Integer> sortedList = new ArrayList<Integer>(mLongestFrames);
        Collections.sort(sortedList);
        Collections.reverse(sortedList);

        // Build the longest frames string and count avg
        String listStr = "";
        float totalTime = 0;
        for(int i = 0; i < sortedList.size(); i++)
        {
            listStr += sortedList.get(i);
            if(i != sortedList.size() - 1)
                listStr += " ";
            totalTime += sortedList.get(i);
        }
        // With an empty queue this is 0f / 0, which is NaN.
        float avg = totalTime / sortedList.size();

        // Both times are in seconds from currentTime(). For example, 120 frames over 2.0 s gives
        // avg_fps 60.
        double overallTime = mCurrentTime - mStartTime;
        Log.e("FramerateTest", String.format("Report %d gc time=%f num_frames=%d num_slow_frames=%d avg_fps=%f",
                sReportCounter, overallTime, mFrames.size(), mNumberOfSlowFrames,
                mFrames.size() / overallTime));

        // The header prints NUM_LONGEST_FRAMES, not the size of the list. (int) turns the 23.0f
        // threshold into 23.
        Log.e("FramerateTest", String.format("gc %s, %s",
                String.format(Locale.US, "%d longest frames (ms): %s, Avg: %.1f",
                NUM_LONGEST_FRAMES, listStr, avg),
                String.format(Locale.US, "Num slow frames (> %d ms): %d",
        (int) SLOW_FRAME_THRESHOLD, mNumberOfSlowFrames)));

        // The CSV is written only in mode 3. Its name uses sReportCounter, which this class does
        // not change.
        if(mMethodTrace == 3)
        {
            File csvFile = new File(Environment.getExternalStorageDirectory(),
                    "FramerateTest_" + sReportCounter + ".csv");
            try
            {
                if(!csvFile.exists())
                    csvFile.createNewFile();
                // Passing false truncates, so an earlier file with the same counter value is
                // overwritten.
                FileWriter writer = new FileWriter(csvFile, false);
                try
                {
                    // Row numbers start at 0 and match each frame's position in mFrames.
                    int format = 0;
                    for(FrameData frame : mFrames)
                    {
                        writer.append(frame.printCsv(format++));
                    }
                } finally
                {
                    writer.close();
                }
            } catch(IOException e)
            {
                Log.e("FramerateTest", "Couldn't write FramerateTest_" + sReportCounter + ".csv: "
                        + e.getMessage());
            }
        }

        // The listener is removed before mView is cleared, because the view is needed to reach its
        // observer.
        mView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mView = null;
        mFrames.clear();

        // These reset to their defaults, so the next run must turn on the monitor and tracing
        // again.
        mEnableLogcatMonitor = false;
        mMethodTrace = 1;

        mIsStarted = false;
    }
}
