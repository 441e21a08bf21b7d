/*
 * Builds the text pane shown beside the navigation sounds switch, choosing one of three message
 * sources in a fixed order.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import android.app.Fragment;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

public final class NavigationSoundsDetailsProvider implements Layout.DetailsProvider {
    public final NavigationSoundsSettingLayout outer;

    public NavigationSoundsDetailsProvider(final NavigationSoundsSettingLayout outer) {
        this.outer = outer;
    }

    @Override
    public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int nodeId) {
        String string;
        // Home theater status is checked first, so its disabled description wins over any on/off
        // text. This matches the enabled getter turning the row off in that same case.
        if (this.outer.mHomeAudioManager.isHomeTheaterTuple()) {
            string = this.outer.mContext.getString(R.string.home_theater_navigation_sounds_disabled_description);
        } else if ("A2WV8TTM37P2CB".equals(SystemPropertyUtil.getProperty("ro.product.config.type"))) {
            string = this.outer.mContext.getString(this.outer.mNavigationSoundsBooleanGetter.get()
                    ? R.string.audio_static_navigation_sounds_on : R.string.audio_static_navigation_sounds_off);
        } else {
            // All other devices get the on/off string passed through ProductNameFormatAdapter with
            // FULL formatting and no extra arguments.
            string = ProductNameFormatAdapter.format(this.outer.mContext.getPackageManager(),
                    this.outer.mContext.getResources(),
                    this.outer.mNavigationSoundsBooleanGetter.get()
                            ? R.string.audio_navigation_sounds_on : R.string.audio_navigation_sounds_off,
                    ProductNameFormatAdapter.Type.FULL, new Object[0]);
        }
        return TextDetailsFragment.newInstance(string);
    }
}
