/*
 * Turns the stored cookie-consent string into display text. A null value shows the pending text
 * with no metric. ACCEPT_ALL and ACCEPT_PARTIAL show approved, while REJECT_ALL and UNKNOWN show
 * declined. Any other value records a pending-consent counter metric and then also shows the
 * pending text.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.res.Resources;
import android.util.Pair;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.Layout;

import java.util.Collections;

public final class CookiePreferenceStringGetter extends Layout.StringGetter {
    public final CookiePreferenceSettingLayout settingLayout;

    public CookiePreferenceStringGetter(CookiePreferenceSettingLayout cookiePreferenceSettingLayout) {
        this.settingLayout = cookiePreferenceSettingLayout;
    }

    @Override // com.amazon.tv.settingslib.Layout.StringGetter
    public final String get() {
        String setting = this.settingLayout.mSettingHandler.getSetting(this.settingLayout.mContext);
        Resources resources = this.settingLayout.mContext.getResources();
        // The null check has to come first, because a switch on a null String throws
        // NullPointerException.
        if (setting == null) {
            return resources.getString(R.string.remote_pending);
        }
        switch (setting) {
            case "ACCEPT_ALL":
            case "ACCEPT_PARTIAL":
                return resources.getString(R.string.cookie_preference_approved);
            case "REJECT_ALL":
            // UNKNOWN is reported as declined, not as pending.
            case "UNKNOWN":
                return resources.getString(R.string.cookie_preference_declined);
            default:
                // Any other value means consent is still pending; count it and show the pending text
                MinervaMetricHelper.recordCounterMetrics(this.settingLayout.mContext, "5f68roj5", "xad2/2/02330400", "cookieConsentCounter", Collections.singletonList(Pair.create("cookieConsentKey", "cookie_consent_pending_consent")));
                return resources.getString(R.string.remote_pending);
        }
    }
}
