/*
 * Holds a non-negative time span stored only as milliseconds, so equality and hashing compare that
 * millisecond count alone and the text form shows it in whole minutes.
 */
package com.amazon.weblab.mobile.settings;

import java.util.concurrent.TimeUnit;

public final class Interval {
    public long durationInMillis;

    /**
     * Initializes a new Interval instance with given time in a {@see TimeUnit}.
     * @param duration given time.
     * @param unit the time unit the given time is in.
     */
    public Interval(final long duration, final TimeUnit unit) {
        this.durationInMillis = 0;
        if (duration < 0) {
            throw new IllegalArgumentException("duration can't be less than 0.");
        }

        if (unit == null) {
            throw new IllegalArgumentException("unit can't be null.");
        }

        // TimeUnit.toMillis caps the result at Long.MAX_VALUE on overflow; for example, 2 hours
        // becomes 7200000.
        this.durationInMillis = unit.toMillis(duration);
    }

    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof Interval))
        {
            return false;
        }

        return ((Interval) o).durationInMillis == this.durationInMillis;
    }

    @Override
    public final int hashCode() {
        final int seed = 31;
        int result = 1;
        // Folds the high and low 32 bits of the long together, as Long.hashCode does, so equal
        // durations hash alike.
        result = seed * result + (int)(this.durationInMillis ^ (this.durationInMillis >>> 32));
        return result;
    }

    @Override
    public final String toString() {
        final TimeUnit target = TimeUnit.MINUTES;
        // The conversion truncates, so 90000 ms (1.5 minutes) prints as "1 minutes".
        final long duration = target.convert(this.durationInMillis, TimeUnit.MILLISECONDS);
        return String.format("%d %s", duration, target.toString().toLowerCase());
    }
}
