/*
 * Holds one weblab's assigned treatment with its version, timestamps and trigger flag; the
 * constructor rejects a missing weblab or treatment, while the version may be null.
 */
package com.amazon.weblab.mobile.model;

/**
 * The treatment a weblab is assigned, with the allocation version it came from and whether
 * triggering it is to be recorded.
 */
public class TreatmentAssignment {
    public final String mWeblab;
    public final String mTreatment;
    public final String mVersion;
    public final long mDateModified;
    public final long mSuggestedExpiration;
    public final boolean mCanTrigger;
    /**
     * This field and mLocked stay writable after construction; mLocked starts false and is set
     * afterwards, as the flatbuffer subclass does from the stored record.
     */
    public long mKeepInCacheDateInMillis;
    public boolean mLocked;

    public TreatmentAssignment(final String weblab, final String treatment, final String version,
            final long dateModified, final long suggestedExpiration, final boolean canTrigger,
            final long keepInCacheDateInMillis) {
        // Empty strings are refused as well as null, so every instance has a usable weblab name
        // and treatment; both checks throw IllegalArgumentException.
        if (weblab == null || weblab.isEmpty()) {
            throw new IllegalArgumentException("weblab can't be null nor empty");
        }
        if (treatment == null || treatment.isEmpty()) {
            throw new IllegalArgumentException("treatment can't be null nor empty");
        }
        mWeblab = weblab;
        mTreatment = treatment;
        // There is no check here, so a null version is stored as is and returned by getVersion.
        mVersion = version;
        mDateModified = dateModified;
        mSuggestedExpiration = suggestedExpiration;
        mCanTrigger = canTrigger;
        mKeepInCacheDateInMillis = keepInCacheDateInMillis;
    }

    public String getTreatment() {
        return mTreatment;
    }

    public String getVersion() {
        return mVersion;
    }

    public long getDateModified() {
        return mDateModified;
    }

    public long getSuggestedExpiration() {
        return mSuggestedExpiration;
    }

    public boolean canTrigger() {
        return mCanTrigger;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public long getKeepInCacheDateInMillis() {
        return mKeepInCacheDateInMillis;
    }
}
