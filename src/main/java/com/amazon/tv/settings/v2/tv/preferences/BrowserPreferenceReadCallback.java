/*
 * Receives the result of the background browser-setting read on the main thread and turns the
 * stored string into the selected item id on the shared BrowserPreference.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.util.concurrent.FutureCallback;

public final class BrowserPreferenceReadCallback implements FutureCallback<String> {

    /**
     * A failed read is logged and leaves the selection unchanged.
     */
    @Override
    public final void onFailure(final Throwable throwable) {
        Log.e(BrowserPreference.TAG, "Exception while getting browser preference value", throwable);
    }

    @Override
    public final void onSuccess(final String result) {
        Log.i(BrowserPreference.TAG, "USS Browser preference settings read completed; Setting value " + result);
        // TextUtils.isEmpty covers null as well as "", so a missing cache entry also lands here,
        // and the availability callback is not called.
        if (TextUtils.isEmpty(result)) {
            // No setting value, so no browser is selected
            this.mBrowserPreference.mBrowserSelectedId = 0;
        } else {
            // For example, "firefox" maps to 902, and the list getter then puts the check icon on
            // the Firefox row.
            this.mBrowserPreference.mBrowserSelectedId =
                    (int) this.mBrowserPreference.mBrowserPreferenceValueToItemIdMap.get(result);
            this.mBrowserPreference.mBrowserPreferenceAvailabilityCallback.onPreferenceAvailable();
        }
    }

    public BrowserPreferenceReadCallback(final BrowserPreference browserPreference) {
        this.mBrowserPreference = browserPreference;
    }

    public final BrowserPreference mBrowserPreference;
}
