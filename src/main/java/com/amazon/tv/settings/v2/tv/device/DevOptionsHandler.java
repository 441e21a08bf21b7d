/*
 * Keeps the context and shared preferences for the developer options flow, plus the one toast
 * currently on screen and a tap counter that starts at zero.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.amazon.tv.settings.v2.util.Utils;

import lombok.NonNull;

public final class DevOptionsHandler {
    public static final String TAG = Utils.getSafeTag("DevOptionsHandler");

    @NonNull
    public final Context mContext;

    @NonNull
    public final SharedPreferences mSharedPrefs;

    public Toast mCurrentToast;
    public int mTapCounter = 0;

    public DevOptionsHandler(@NonNull final Context context, @NonNull final SharedPreferences sharedPrefs) {
        this.mContext = context;
        this.mSharedPrefs = sharedPrefs;
    }

    public final void showToast(final String message) {
        // Cancelling the previous toast first means repeated messages replace each other instead
        // of queuing up behind a long-duration toast.
        if (mCurrentToast != null) {
            mCurrentToast.cancel();
        }

        mCurrentToast = Toast.makeText(this.mContext, message, Toast.LENGTH_LONG);
        mCurrentToast.show();
    }
}
