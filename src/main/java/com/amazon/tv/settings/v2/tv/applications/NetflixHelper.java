/*
 * Keeps one shared instance, built when the class loads, whose mESNValue field is filled in by a
 * broadcast receiver.
 */
package com.amazon.tv.settings.v2.tv.applications;

public final class NetflixHelper {
    public static final NetflixHelper sInstance;
    public String mESNValue;

    static {
        sInstance = new NetflixHelper();
    }

    public interface NetflixESNCallback {
        void onESNRetrieved();
    }
}
