/*
 * Supplies the advertising-ID details pane, returning a new YourAdvertisingIdDetailsFragment for
 * every request whatever the node or id.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.app.Fragment;

import com.amazon.tv.settings.v2.tv.preferences.details.YourAdvertisingIdDetailsFragment;
import com.amazon.tv.settingslib.Layout;

public final class YourAdvertisingIdDetailsProvider implements Layout.DetailsProvider {
    @Override
    public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int nodeId) {
        return new YourAdvertisingIdDetailsFragment();
    }
}
