/*
 * Supplies a new NetworkDetailsFragment for every request, ignoring both the node and the action
 * arguments.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.app.Fragment;

import com.amazon.tv.settings.v2.tv.device.details.NetworkDetailsFragment;
import com.amazon.tv.settingslib.Layout;

public final class NetworkDetailsProvider implements Layout.DetailsProvider {
    @Override
    public Fragment createFragment(final Layout.LayoutTreeNode node, final int action) {
        return new NetworkDetailsFragment();
    }
}
