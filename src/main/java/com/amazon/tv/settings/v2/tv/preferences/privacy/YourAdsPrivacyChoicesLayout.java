/*
 * Supplies the single settings row with action id 18 and key "your_ads_privacy_choices_key", built
 * from the held context's resources.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

/**
 * The "Your Ads Privacy Choices" row (action 18); clicking it shows the QR code dialog.
 */
public final class YourAdsPrivacyChoicesLayout {
    public final Context mContext;
    /**
     * Each get builds a new one-action Layout, so the strings are read from the resources at that
     * moment.
     */
    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Layout.Action.Builder builder = new Layout.Action.Builder(mContext.getResources(), -1, 18,
                    "your_ads_privacy_choices_key");
            builder.title(R.string.your_ads_privacy_choices);
            builder.detailsPane(R.string.your_ads_privacy_choices_title);
            return new Layout().add(builder.mAction);
        }
    };

    public YourAdsPrivacyChoicesLayout(Context context) {
        mContext = context;
    }
}
