/*
 * Supplies the sync-recent-content switch state by asking the owning preference's setting handler
 * on each get() call, using the preference's application context.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settingslib.Layout;

public final class SyncRecentContentBooleanGetter extends Layout.BooleanGetter {
    public final SyncRecentContentPreference mPreference;

    public SyncRecentContentBooleanGetter(SyncRecentContentPreference preference) {
        this.mPreference = preference;
    }

    @Override // com.amazon.tv.settingslib.Layout.BooleanGetter
    public final boolean get() {
        return this.mPreference.mSettingHandler.getSetting(this.mPreference.mContext).booleanValue();
    }
}
