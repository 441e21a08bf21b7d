package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;

import com.amazon.tv.sdk.alberto.personalization.settings.ContentPersonalizationSettings;
import com.amazon.tv.settings.v2.tv.preferences.SyncRecentContentPreference;
import com.amazon.tv.settingslib.Layout;

/**
 * The "Sync Recent Content" switch (node 11) under Manage Sharing from Apps, shown while content
 * personalization is not off and the device supports the sync.
 */
public final class SyncAcrossDevicesLayout {
    public final ContentPersonalizationSettings mContentPersonalizationSettings;
    public final SyncRecentContentPreference mSyncRecentContentPreference;
    public final Layout.LayoutGetter mLayout = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            return mSyncRecentContentPreference.shouldShowLayout()
                    ? mSyncRecentContentPreference.mSyncRecentContentLayoutGetter.get() : new Layout();
        }
    };

    public SyncAcrossDevicesLayout(Context context, ContentPersonalizationSettings contentPersonalizationSettings) {
        mContentPersonalizationSettings = contentPersonalizationSettings;
        mSyncRecentContentPreference = new SyncRecentContentPreference(context);
    }
}
