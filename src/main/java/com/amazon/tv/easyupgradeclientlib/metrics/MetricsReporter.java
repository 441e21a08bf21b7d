/*
 * Offers a process-wide reporter whose metric methods accept their arguments and record nothing.
 * getInstance lazily creates the single instance with double-checked locking on a volatile field.
 * The log methods can be called in any order and have no effect beyond Lombok's null checks on
 * @NonNull parameters, which throw NullPointerException for a null source or name.
 */
package com.amazon.tv.easyupgradeclientlib.metrics;

import android.content.Context;

import com.amazon.tv.easyupgradeclientlib.Utils;

import java.util.Set;

import lombok.NonNull;

/**
 * Handler class for reporting metrics.
 *
 * @deprecated All metric methods of this class are no-ops.
 */
@Deprecated
public final class MetricsReporter {

    /**
     * Volatile so a thread that sees the field as non-null also sees the fully constructed object.
     */
    public static volatile MetricsReporter sInstance;

    final Context appContext;

    static final String TAG = Utils.getSafeTag("MetricsReporter");

    private MetricsReporter(@NonNull final Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Singleton class, returns the same instance always.
     *
     * @param context the current application context.
     * @return object of MetricsReporter
     */
    public static MetricsReporter getInstance(@NonNull final Context context) {
        // Only the first caller's context reaches the constructor; contexts passed in later calls
        // are ignored.
        if (sInstance == null) {
            synchronized (MetricsReporter.class) {
                if (sInstance == null) {
                    sInstance = new MetricsReporter(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Logs a counter metric; does nothing beyond checking its arguments.
     *
     * @param source      the source that the counter belongs to.
     * @param counterName the name of the counter.
     */
    public void logCounterMetric(@NonNull final String source, @NonNull final String counterName) {
    }

    /**
     * Logs a timer metric; does nothing beyond checking its arguments.
     */
    public void logTimerMetric(@NonNull final String source, @NonNull final String timerName, final long time) {

    }

    // Auxiliary methods to log pin-pointed incremental metrics.
    public void logCounterMetric(@NonNull final String source, @NonNull final Set<String> counterNames,
                                 final String name) {

    }

}
