/*
 * Supplies the details pane for the caption options: each call, whatever node or action it is
 * given, returns a new CaptionPreviewFragment.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.app.Fragment;

import com.amazon.tv.settings.v2.tv.accessibility.details.CaptionPreviewFragment;
import com.amazon.tv.settingslib.Layout;

public final class CaptionPreviewDetailsProvider implements Layout.DetailsProvider{

    @Override
    public Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int action) {
        return new CaptionPreviewFragment();
    }
}
