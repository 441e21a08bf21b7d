/*
 * Implements the library's RestoreHandler and keeps the context it is given, which its callback
 * class uses to record restore metrics.
 */
package com.amazon.tv.settings.v2.easyupgrade;

import android.content.Context;

import com.amazon.tv.easyupgradeclientlib.restore.RestoreHandler;
import com.amazon.tv.settings.v2.util.Utils;

/** Implementation of {@link RestoreHandler}. */
public final class EURestoreHandler implements RestoreHandler {
    public static final String TAG = Utils.getSafeTag(EURestoreHandler.class.getSimpleName());

    public final Context mContext;

    public EURestoreHandler(final Context context) {
        mContext = context;
    }

}
