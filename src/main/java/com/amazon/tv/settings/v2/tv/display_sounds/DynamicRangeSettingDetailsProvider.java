/*
 * Returns the fixed explanatory text for each dynamic range entry. Unlike the color providers, the
 * text does not depend on whether the entry is selected, so node is not read.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.app.Fragment;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

public final class DynamicRangeSettingDetailsProvider implements Layout.DetailsProvider {
    public final ResolutionManager manager;

    public DynamicRangeSettingDetailsProvider(final ResolutionManager manager) {
        this.manager = manager;
    }

    @Override
    public final Fragment createFragment(final Layout.LayoutTreeNode node, final int id) {
        final Resources resources = manager.mActivity.getResources();
        // Mapping: 502 adaptive, 501 forced HDR, 503 forced SDR; any other id yields a fragment
        // with this empty text.
        String details = "";
        switch (id) {
            case 502:
                details = resources.getString(R.string.dynamic_range_setting_adaptive_desc);
                break;
            case 501:
                details = resources.getString(R.string.dynamic_range_setting_forced_hdr_desc);
                break;
            case 503:
                details = resources.getString(R.string.dynamic_range_setting_forced_sdr_desc);
                break;
        }
        return TextDetailsFragment.newInstance(details);
    }
}
