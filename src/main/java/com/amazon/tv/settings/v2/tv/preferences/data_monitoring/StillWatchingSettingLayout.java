/*
 * Holds the context and node id shared by the still watching layout getter and boolean getter.
 * Both getters are created by field initializers, before the constructor sets mContext, so they
 * may read mContext only in get() and not while they are being constructed.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.content.Context;

import com.amazon.tv.settings.v2.util.Utils;

/**
 * Defines the layout for the still watching setting.
 */
public final class StillWatchingSettingLayout {
    public static final String TAG = Utils.getSafeTag("StillWatchingSettingLayout");
    public final StillWatchingLayoutGetter mLayoutGetter = new StillWatchingLayoutGetter(this);
    public final StillWatchingBooleanGetter mStillWatchingBooleanGetter
            = new StillWatchingBooleanGetter(this);
    public final int mLayoutNodeId = 18;
    public final Context mContext;

    public StillWatchingSettingLayout(final Context context) {
        mContext = context;
    }
}
