/*
 * Builds the settings page for choosing the preferred Auracast sampling frequency: a header with a
 * single-choice list whose options depend on hearing-aid compatibility and the Wi-Fi band.
 * Positions 0, 1 and 2 stand for 24, 32 and 48 kHz both in the stored integer setting and in the
 * details provider, which maps the focused position to its description fragment. The constructor
 * creates the layout getter and details provider before it assigns the context and setting
 * handlers; both read those fields only when invoked, so neither may be called until construction
 * has finished.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.AuracastHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

public final class PreferredSamplingFrequencySettingLayout {
    public final Context mContext;
    public static final String TAG = Utils.getSafeTag("PreferredSamplingFrequencySettingLayout");
    public final String mMetricName;
    /**
     * Holds the selected option as an index: 0 = 24 kHz, 1 = 32 kHz, 2 = 48 kHz.
     */
    public final SettingHandler<Integer> mSamplingFrequencySettingHandler;
    public final SettingHandler<Boolean> mHearingAidCompatibilitySettingHandler;
    /**
     * Rebuilds the whole page on each call, so the option list always reflects the current
     * hearing-aid and Wi-Fi state.
     */
    public final Layout.LayoutGetter mSamplingFrequencyLayoutGetter;
    public final Layout.DetailsProvider mSamplingFrequencyDetailsProvider;

    public PreferredSamplingFrequencySettingLayout(Context context) {
        mSamplingFrequencyLayoutGetter = new Layout.LayoutGetter() {
            @Override
            public Layout get() {
                Layout layout = new Layout();
                final Resources resources = mContext.getResources();
                // Both conditions are read once per build; a change in either is seen only on the
                // next get().
                final boolean hearingAidEnabled = mHearingAidCompatibilitySettingHandler.getSetting(mContext);
                final boolean is24GHzWifi = AuracastHelper.is24GHzWifi();
                final String detailsPaneString = resources.getString(R.string.preferred_sampling_frequency_desc);

                // Create header for the preferred sampling frequency setting page
                Layout.Header.Builder headerBuilder = new Layout.Header.Builder(-1, resources, mMetricName);
                headerBuilder.title(R.string.preferred_sampling_frequency_title);
                headerBuilder = (Layout.Header.Builder) ((Layout.Header.Builder) headerBuilder
                        .detailsPane(detailsPaneString)).enableCevicheEvents(true);
                headerBuilder.enabled(true);

                final Layout.SelectionGroup.Builder selectionGroupBuilder;
                // With either restriction active, the list has one entry and it is selected
                // regardless of the stored value, which may still hold 1 or 2.
                if (hearingAidEnabled || is24GHzWifi) {
                    // If hearing aid is enabled or 2.4GHz WiFi, only show 24 kHz frequency
                    selectionGroupBuilder = new Layout.SelectionGroup.Builder(1);
                    selectionGroupBuilder.add(resources.getString(R.string.sampling_frequency_24k),
                            null, 0, mSamplingFrequencyDetailsProvider,
                            mMetricName);
                    selectionGroupBuilder.select(0);
                } else {
                    // If 5GHz WiFi is connected, show 24 kHz, 32 kHz, and 48 kHz frequencies
                    selectionGroupBuilder = new Layout.SelectionGroup.Builder(3);
                    selectionGroupBuilder.add(resources.getString(R.string.sampling_frequency_24k), null,
                        0, mSamplingFrequencyDetailsProvider,
                        mMetricName);
                    selectionGroupBuilder.add(resources.getString(R.string.sampling_frequency_32k),
                        null, 1, mSamplingFrequencyDetailsProvider,
                        mMetricName);
                    selectionGroupBuilder.add(resources.getString(R.string.sampling_frequency_48k), null,
                        2, mSamplingFrequencyDetailsProvider,
                        mMetricName);
                    // A stored value outside 0 to 2, for example 5, is logged and the UI selects
                    // index 1 (32 kHz); the stored setting itself is left as it is here.
                    int rawSetting = mSamplingFrequencySettingHandler.getSetting(mContext);
                    if (rawSetting < 0 || rawSetting > 2) {
                        Log.e(TAG, "Invalid Sampling Frequency Setting value: " + rawSetting +
                                " will default UI selection to 32 kHz");
                        rawSetting = 1;
                    }
                    selectionGroupBuilder.select(rawSetting);
                }

                // Set directly on the builder so the selection items send the same events the
                // header enabled through enableCevicheEvents.
                selectionGroupBuilder.mCevicheEnabledForSelectionGroup = true;
                Layout.SelectionGroup selectionGroup = selectionGroupBuilder.build();
                // The built header is attached as the only child of a fresh Layout with no parent
                // set, making it the root of the returned page.
                Layout.Header header = headerBuilder.mHeader;
                header.setSelectionGroup(selectionGroup);
                header.mParent = null;
                layout.mChildren.add(header);
                return layout;
            }
        };

        // Receives the position that was passed to add() for each item, so the indexes here must
        // stay in step with those used in the layout getter.
        mSamplingFrequencyDetailsProvider = new Layout.DetailsProvider() {
            @Override
            public Fragment createFragment(final Layout.LayoutTreeNode layoutTreeNode,
                                           final int position) {
                final Resources resources = mContext.getResources();
                final String detailsPaneString;
                switch (position) {
                    case 0:
                        detailsPaneString = resources.getString(R.string.sampling_frequency_24k_description);
                        break;

                    case 1:
                        detailsPaneString = resources.getString(R.string.sampling_frequency_32k_description);
                        break;

                    case 2:
                        detailsPaneString = resources.getString(R.string.sampling_frequency_48k_description);
                        break;

                    // Positions other than 0 to 2 fall back to the page's general description
                    // instead of failing.
                    default:
                        Log.e(TAG, "Invalid Sampling Frequency value: " + position +
                                " returning default details pane");
                        detailsPaneString = resources.getString(R.string.preferred_sampling_frequency_desc);
                        break;
                }
                return TextDetailsFragment.newInstance(detailsPaneString);
            }
        };
        // Assigned after the anonymous objects above, which is safe only because they dereference
        // mContext lazily.
        mContext = context;
        mSamplingFrequencySettingHandler = SettingHandlerFactory.getInstance()
                .getHandler(SettingKey.AURACAST_PREFERRED_SAMPLING_FREQUENCY);
        mHearingAidCompatibilitySettingHandler = SettingHandlerFactory.getInstance()
                .getHandler(SettingKey.AURACAST_HEARING_AID_COMPATIBILITY);
        mMetricName = "_preferred_sampling_frequency_key";
        // The returned helper is discarded; the call runs only for its effect, before any get()
        // calls the static is24GHzWifi.
        AuracastHelper.getAuracastHelperInstance(mContext);
    }
}
