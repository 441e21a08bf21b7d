/*
 * Holds a version as a list of integers, built from ints, a list, or a dot-separated string.
 * Versions order part by part, and a shorter prefix sorts first.
 */
package com.amazon.firecard.utility;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 *
 * <br>This class provides utility for comparison of versions that are in numeric form and separated
 * by '.'.
 *
 * <br>
 *
 * @see Comparable
 */

public class NumericVersion implements Comparable<NumericVersion> {

    public final ArrayList<Integer> versionParts;

    public NumericVersion(final int... versionParts) {
        this.versionParts = new ArrayList<>(versionParts.length);
        for (final int v : versionParts) {
            this.versionParts.add(v);
        }
    }

    /**
     * Each dot-separated piece must parse as an int, so "1.a" or an empty string throws. Leading
     * zeros collapse, so "1.02" equals "1.2".
     */
    public NumericVersion(final String version) throws NumberFormatException {
        final String[] parts = version.split("\\.");
        this.versionParts = new ArrayList<>(parts.length);
        for (final String v : parts) {
            this.versionParts.add(Integer.parseInt(v));
        }
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach this version.
     */
    public NumericVersion(final List<Integer> versionParts) {
        this.versionParts = new ArrayList<>(versionParts);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match means a BrazilVersion never equals a NumericVersion with the same
        // parts.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final NumericVersion that = (NumericVersion) o;
        return Objects.equals(versionParts, that.versionParts);
    }

    @Override
    public final int hashCode() {
        return (versionParts != null) ? versionParts.hashCode() : 0;
    }

    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + '(' + TextUtils.join(".", versionParts) + ')';
    }

    @Override
    public final int compareTo(final NumericVersion other) {
        // Returns the first nonzero part difference, else the length difference: 1.2 vs 1.10 gives
        // -8, and 1.2 vs 1.2.0 gives -1.
        int i = 0;

        for (; i < Math.min(this.versionParts.size(), other.versionParts.size()); i++) {
            final int diff = this.versionParts.get(i) - other.versionParts.get(i);
            if (diff != 0) {
                return diff;
            }
        }

        return this.versionParts.size() - other.versionParts.size();
    }
}
