/*
 * Holds one identity as a directed id, a display name and two maps of keys to TimestampedValue
 * strings, one for user data and one for tokens. copy passes both maps through
 * ObjectUtils.deepCopy and wraps the results in a new instance. equals and hashCode combine all
 * four fields.
 */
package com.amazon.identity.auth.device;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import com.amazon.identity.auth.device.storage.TimestampedValue;

public final class DirectedIdentity implements SelfCopyable {

    public final String directedId;

    public final String displayName;

    public final Map<String, TimestampedValue<String>> userData;

    public final Map<String, TimestampedValue<String>> tokens;

    /**
     * Starts with empty, mutable HashMaps, so userData and tokens are non-null.
     */
    public DirectedIdentity(final String directedId, final String displayName) {
        this(directedId, displayName, new HashMap(), new HashMap());
    }

    public DirectedIdentity(final String directedId, final String displayName,
                            final HashMap userData,
                            final HashMap tokens) {
        this.directedId = directedId;
        this.displayName = displayName;
        // Stores the caller's maps as given rather than copies, so later changes to them show
        // through this object.
        this.userData = userData;
        this.tokens = tokens;
    }

    @Override
    public final SelfCopyable copy() {
        final HashMap newUserData = ObjectUtils.deepCopy(userData);
        final HashMap newTokens = ObjectUtils.deepCopy(tokens);
        return new DirectedIdentity(directedId, displayName, newUserData, newTokens);
    }

    @Override
    public final boolean equals(final Object another) {
        if (this == another) {
            return true;
        }

        // Because the class is final, comparing getClass acts like an instanceof check here.
        if (another == null || getClass() != another.getClass()) {
            return false;
        }

        final DirectedIdentity otherIdentity = (DirectedIdentity) another;
        // TextUtils.equals treats two nulls as equal; the maps are compared through
        // ObjectUtils.mapsEqual rather than Map.equals.
        return TextUtils.equals(directedId, otherIdentity.directedId)
                && TextUtils.equals(displayName, otherIdentity.displayName)
                && ObjectUtils.mapsEqual(userData, otherIdentity.userData)
                && ObjectUtils.mapsEqual(tokens, otherIdentity.tokens);
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null fields add 0, so with all four fields null the result is 31^4 = 923521.
        result = prime * result + ((directedId == null) ? 0 : directedId.hashCode());
        result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
        result = prime * result + ((tokens == null) ? 0 : tokens.hashCode());
        result = prime * result + ((userData == null) ? 0 : userData.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return String.format("DirectedId: %s, Display Name: %s, userdata: %s, tokens: %s", directedId,
                displayName, userData.toString(), tokens.toString());
    }

}
