/*
 * Produces a one-row status that shows the current advertising ID as its description, under the
 * your_advertising_title string. When Utils.isStreamlineFOS() is true the ID comes from
 * mAmazonAdIdManager; otherwise it is read from the secure setting advertising_id.
 * PrivacySettingLayout calls refreshView() on this getter after an ID reset, so the row reloads
 * the value.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.res.Resources;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.Utils;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settingslib.Layout;

public final class MMAdIdInfoLayoutGetter extends Layout.LayoutGetter {
    public final PrivacySettingLayout privacySettingLayout;

    public MMAdIdInfoLayoutGetter(PrivacySettingLayout privacySettingLayout) {
        this.privacySettingLayout = privacySettingLayout;
    }

    @Override
    public final Layout get() {
        final Resources resources = privacySettingLayout.mContext.getResources();
        String advertisingId;
        if (Utils.isStreamlineFOS()) {
            try {
                advertisingId = privacySettingLayout.mAmazonAdIdManager.fetchAdvertisingId();
            } catch (NullPointerException e) {
                Log.e(PrivacySettingLayout.TAG, "Error retrieving advertising ID", e);
                advertisingId = null;
            }
        } else {
            advertisingId = new SecureSettingsHelper(privacySettingLayout.mContext).getString("advertising_id");
        }
        Layout.Status.Builder builder = new Layout.Status.Builder(resources, "advertising_id_info_key");
        builder.title(R.string.your_advertising_title);
        builder.description(advertisingId);
        Layout layout = new Layout();
        layout.add(builder.mStatus);
        return layout;
    }
}
