/*
 * Reports whether broadcast downloads are enabled by reading an integer secure setting and logging
 * each value it reads.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.settingslib.Layout;

public final class BroadcastDownloadSettingBooleanGetter
    extends Layout.BooleanGetter {
    public final BroadcastDownloadSettingLayout mLayout;

    public BroadcastDownloadSettingBooleanGetter(
            final BroadcastDownloadSettingLayout layout) {
        this.mLayout = layout;
    }

    @Override
    public boolean get() {
        // If the setting was never written, the default of 1 is returned, so a missing value
        // counts as enabled.
        final int enabled = Settings.Secure.getInt(
                    this.mLayout.mContext.getContentResolver(),
                    "partner_broadcast_ota_download_pref",
                    1);
        Log.d(BroadcastDownloadSettingLayout.TAG,
                "Value of secure setting partner_broadcast_ota_download_pref is "
                        + enabled);
        // Only the exact value 1 means enabled. Both 0 and any other number, such as 2, give
        // false.
        return enabled == 1;
    }
}
