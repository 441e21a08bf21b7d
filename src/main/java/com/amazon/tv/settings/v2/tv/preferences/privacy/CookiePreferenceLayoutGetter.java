/*
 * Builds a one-entry layout for the cookie preference. The description comes from the layout's
 * string getter, so it reflects the stored setting. The details pane embeds a URL resolved through
 * ResourceMgr, and ceviche events are enabled on the action.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.util.ResourceMgr;

public final class CookiePreferenceLayoutGetter extends Layout.LayoutGetter {
    public final CookiePreferenceSettingLayout settingLayout;

    public CookiePreferenceLayoutGetter(CookiePreferenceSettingLayout cookiePreferenceSettingLayout) {
        this.settingLayout = cookiePreferenceSettingLayout;
    }

    @Override // com.amazon.tv.settingslib.Layout.LayoutGetter
    public final Layout get() {
        Resources resources = this.settingLayout.mContext.getResources();
        Layout.Action.Builder builder = new Layout.Action.Builder(resources, -1, this.settingLayout.mLayoutNodeId, "cookie_preference_key");
        builder.title(R.string.cookie_preference);
        builder.description(this.settingLayout.mCookiePreferenceStringGetter, null);
        Context context = this.settingLayout.mContext;
        String url = ResourceMgr.getInstance(context).getString(R.string.cookie_preference_mycd_url, new Object[0]);
        // The detail-pane resource must hold a format placeholder; String.format inserts the URL
        // there.
        builder.detailsPane(String.format(context.getResources().getString(R.string.cookie_preference_detail_pane), url)).enableCevicheEvents(true);
        Layout layout = new Layout();
        layout.add(builder.mAction);
        return layout;
    }
}
