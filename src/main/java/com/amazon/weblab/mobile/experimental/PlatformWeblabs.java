package com.amazon.weblab.mobile.experimental;

/**
 * Weblabs the client library registers for itself next to the application's own. None is
 * registered in this build.
 */
public enum PlatformWeblabs {
    ;

    public final String mWeblabName;
    public final String mDefaultTreatment;

    PlatformWeblabs(final String weblabName, final String defaultTreatment) {
        mWeblabName = weblabName;
        mDefaultTreatment = defaultTreatment;
    }
}
