/*
 * Keeps the Context passed to its constructor and a log tag built by Utils.getSafeTag; it has no
 * methods of its own.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;

import com.amazon.tv.settings.v2.util.Utils;

public final class DynamicLocaleDefaultConfigProvider {
    public static final String TAG = Utils.getSafeTag("DynamicLocaleDefaultConfigProvider");
    public final Context mContext;

    public DynamicLocaleDefaultConfigProvider(Context contextToUse) {
        this.mContext = contextToUse;
    }
}
