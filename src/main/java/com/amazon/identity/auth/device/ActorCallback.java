package com.amazon.identity.auth.device;

import android.os.SystemClock;

/**
 * A timed metric of one operation: started when made, it collects counters under its name and
 * records its duration and outcome (name:Success / name:Failure) once when stopped.
 */
public class ActorCallback {
    private final String mName;
    private final long mStart = SystemClock.elapsedRealtime();
    private Boolean mSuccess;
    private boolean mStopped;

    public ActorCallback(String name) {
        mName = name;
    }

    public static ActorCallback start(String name) {
        return new ActorCallback(name);
    }

    public ActorCallback createActor(String name) {
        return new ActorCallback(name);
    }

    public String getName() {
        return mName;
    }

    public void incrementCounter(String counter, double amount) {
        MetricsHelper.incrementCounter(mName + ":" + counter, amount);
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    /** Records the duration, and the outcome when one was set; later calls do nothing. */
    public synchronized void stop() {
        if (mStopped) {
            return;
        }
        mStopped = true;
        MetricsHelper.incrementCounter(mName + ":Time", SystemClock.elapsedRealtime() - mStart);
        if (mSuccess != null) {
            MetricsHelper.incrementCounter(mName + (mSuccess ? ":Success" : ":Failure"), 1.0d);
        }
    }
}
