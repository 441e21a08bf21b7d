/*
 * Runs on the UI thread, posted by the activity's locale-setting observer, and redraws the
 * language list after the Alexa locale setting changed elsewhere. It skips the redraw when the
 * activity is finishing or already destroyed.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.util.Log;

final class LocaleSettingRefresher implements Runnable {
    private final LanguageSelectActivity languageActivity;

    LocaleSettingRefresher(final LanguageSelectActivity languageActivity) {
        this.languageActivity = languageActivity;
    }

    @Override
    public void run() {
        if (languageActivity.isFinishing() || languageActivity.isDestroyed()) {
            Log.i(LanguageSelectActivity.TAG, "mLocaleSettingObserver: Activity is"
                    + " finishing/destroyed, skipping UI refresh");
            return;
        }
        Log.i(LanguageSelectActivity.TAG,
                "mLocaleSettingObserver: Refreshing language layout to show updated selection");
        languageActivity.mLanguageLayoutGetter.refreshView();
    }
}
