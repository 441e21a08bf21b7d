/*
 * Opens the learn-more screen when clicked. It fills the marketing layout's shared static intent
 * with a title string and a URL key, then starts it from the layout's context.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.view.View;

import com.amazon.tv.settings.v2.R;

public final class MarketingSettingLegalLinkListener implements View.OnClickListener {
    private final MarketingSettingLayout mMarketingSettingLayout;

    public MarketingSettingLegalLinkListener(final MarketingSettingLayout mMarketingSettingLayout) {
        this.mMarketingSettingLayout = mMarketingSettingLayout;
    }

    @Override
    public void onClick(View v) {
        // Each click overwrites the same two extras on the static intent, so it carries the latest
        // values.
        MarketingSettingLayout.PRIVACY_SETTINGS_LEGAL_INTENT.putExtra(
                "RESOURCE_TITLE",
                mMarketingSettingLayout.mContext.getString(R.string.privacy_settings_title));
        MarketingSettingLayout.PRIVACY_SETTINGS_LEGAL_INTENT.putExtra(
                "RESOURCE_URL",
                "privacy_settings_faq_url");
        mMarketingSettingLayout.mContext.startActivity(MarketingSettingLayout.PRIVACY_SETTINGS_LEGAL_INTENT);
    }
}
