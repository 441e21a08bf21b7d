/*
 * Reports the application network manager's last known internet state each time the switch asks.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settingslib.Layout;

public final class IsInternetUpBooleanGetter extends Layout.BooleanGetter {
    @Override
    public boolean get() {
        return SettingsApplication.sInstance.mNetworkManager.isInternetLastKnownUp();
    }
}
