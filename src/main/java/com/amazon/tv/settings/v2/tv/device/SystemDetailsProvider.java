/*
 * Supplies a new SystemDetailsFragment for every request, ignoring both the node and the action
 * arguments.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.app.Fragment;

import com.amazon.tv.settings.v2.tv.device.details.SystemDetailsFragment;
import com.amazon.tv.settingslib.Layout;

public final class SystemDetailsProvider implements Layout.DetailsProvider {
    @Override
    public Fragment createFragment(final Layout.LayoutTreeNode node, final int action) {
        return new SystemDetailsFragment();
    }
}
