/*
 * Holds one stored value together with its timestamp, a deleted flag and a mutable dirty flag. The
 * dirty flag can be cleared only through a timestamp check: either up to a given instant or at
 * exactly that instant. Timestamps are cloned on the way in and out, so callers cannot change the
 * stored Date through their own reference. Equality and hashing cover all four fields, including
 * dirty, so clearing the flag changes both.
 */
package com.amazon.identity.auth.device.storage;

import com.amazon.identity.auth.device.LocalDataStorageEncryptorFactory;
import com.amazon.identity.auth.device.ObjectUtils;
import com.amazon.identity.auth.device.SelfCopyable;

import java.util.Date;
import java.util.Locale;

public final class TimestampedValue<T> implements SelfCopyable {
    public final T value;
    public final Date timestamp;
    public final boolean deleted;
    public boolean dirty;

    public TimestampedValue(final T value, final Date timestamp, final boolean dirty,
                     final boolean deleted) {
        LocalDataStorageEncryptorFactory.<Object>checkNotNull(timestamp, "dateTime");
        this.value = value;
        // Cloned so that later changes to the caller's Date do not alter this value's timestamp.
        this.timestamp = (Date) timestamp.clone();
        this.deleted = deleted;
        this.dirty = dirty;
    }

    public final Date getTimestamp() {
        return (Date) this.timestamp.clone();
    }

    @Override
    public final SelfCopyable copy() {
        try {
            // Wraps a CloneNotSupportedException from the deep copy in an unchecked exception,
            // since copy declares none.
            final T copiedValue = ObjectUtils.<T>deepCopy(this.value);
            // Make a defensive copy of timestamp - it's mutable!
            final Date copiedTimestamp = (Date) this.timestamp.clone();
            return new TimestampedValue<>(copiedValue, copiedTimestamp, this.dirty, this.deleted);
        }
        catch (final CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Clears dirty when timestamp is at or before instant, for example timestamp 100 with instant
     * 100 or 150 clears it, while instant 99 leaves it set.
     */
    public final void clearDirtyUpTo(final Date instant) {
        if (this.timestamp.after(instant)) {
            return;
        }
        this.dirty = false;
    }

    /**
     * Uses exact millisecond equality: timestamp 100 with instant 101 leaves dirty set.
     */
    public final void clearDirtyAt(final Date instant) {
        if (!this.timestamp.equals(instant)) {
            return;
        }
        this.dirty = false;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        final TimestampedValue otherTimestampedValue = (TimestampedValue)other;
        // Compares cloned timestamps from getTimestamp and uses a null-safe check for value, since
        // value may be null.
        return this.deleted == otherTimestampedValue.deleted
            && this.dirty == otherTimestampedValue.dirty
            && this.getTimestamp().equals(otherTimestampedValue.getTimestamp())
            && ObjectUtils.nullSafeEquals(this.value, otherTimestampedValue.value);
    }

    @Override
    public final int hashCode() {
        final int timestampHash;
        if (this.timestamp == null) {
            timestampHash = 0;
        } else {
            timestampHash = this.timestamp.hashCode();
        }
        // Folds the fields with multiplier 31, using 1231 and 1237 for true and false, the same
        // constants Boolean.hashCode uses.
        return 31 * (31 * (31 * (timestampHash + 31) + (deleted ? 1231 : 1237))
                + (dirty ? 1231 : 1237)) + (value == null ? 0 : value.hashCode());
    }

    @Override
    public final String toString() {
        return String.format(Locale.US, "Value: %s, TimeStamp: %d, Deleted: %b, Dirty: %b",
                value != null ? value.toString() : "None", timestamp.getTime(), deleted, dirty);
    }
}
