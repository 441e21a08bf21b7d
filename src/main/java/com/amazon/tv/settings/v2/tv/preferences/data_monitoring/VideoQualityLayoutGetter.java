/*
 * Builds the video quality layout: a header with a details text, an intent action and events
 * enabled, which owns a selection group of three quality options. The initially selected option is
 * read from the setting handler each time get() runs, so every rebuild reflects the stored value.
 * The header becomes the root entry of a new layout.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.util.UserLocationManager;

/**
 * Builds the video quality header with its selection group
 */
public final class VideoQualityLayoutGetter extends Layout.LayoutGetter {
    public final VideoQualitySettingLayout settingLayout;

    public VideoQualityLayoutGetter(final VideoQualitySettingLayout settingLayout) {
        this.settingLayout = settingLayout;
    }

    @Override
    public final Layout get() {
        final Resources res = settingLayout.mContext.getResources();
        final Layout.Header.Builder settingHeader = new Layout.Header.Builder(-1, res, "video_quality_key");
        settingHeader.title(R.string.data_monitoring_video_quality_settings_title);
        // Chooses one of the two details texts by comparing the preferred marketplace with a fixed
        // ID, ignoring case.
        final boolean isIndiaUser = UserLocationManager.getPreferredMarketplace()
                .equalsIgnoreCase("A21TJRUUN4KGV");
        final Context context = settingLayout.mContext;
        final Layout.Header.Builder detailsHeader = (Layout.Header.Builder) settingHeader
                .detailsPane(isIndiaUser ? context.getString(R.string.video_quality_settings_pref_detail_india) :
                        context.getString(R.string.video_quality_settings_pref_detail_non_india));
        detailsHeader.intentAction("com.amazon.device.settings.action.DATA_MONITOR_VIDEO_SETTINGS");
        final Layout.Header header
                = ((Layout.Header.Builder) detailsHeader.enableCevicheEvents(true)).mHeader;

        final Layout.SelectionGroup.Builder videoQualitySelectionGroupBuilder
                = new Layout.SelectionGroup.Builder(3);
        // Option ids 201 to 203 are the same values as VIDEO_QUALITY_ACTIONS in
        // VideoQualitySettingLayout. Each option has its own title, details text and key.
        videoQualitySelectionGroupBuilder.add(201,
                res.getString(R.string.data_monitoring_video_quality_settings_good), context.getString(
                R.string.data_monitoring_video_quality_settings_good_details),
                "video_quality_good_key");
        videoQualitySelectionGroupBuilder.add(202,
                res.getString(R.string.data_monitoring_video_quality_settings_better), context.getString(
                R.string.data_monitoring_video_quality_settings_better_details),
                "video_quality_better_key");
        videoQualitySelectionGroupBuilder.add(203,
                res.getString(R.string.data_monitoring_video_quality_settings_best), context.getString(
                R.string.data_monitoring_video_quality_settings_best_details),
                "video_quality_best_key");
        // The stored value becomes the initially selected option id, so a stored 202 starts with
        // the second option selected. If the handler returns null, intValue() throws a
        // NullPointerException.
        final int currentQuality = settingLayout.mSettingHandler.getSetting(context).intValue();
        videoQualitySelectionGroupBuilder.mSetInitialId = true;
        videoQualitySelectionGroupBuilder.mInitialId = currentQuality;
        videoQualitySelectionGroupBuilder.mCevicheEnabledForSelectionGroup = true;

        header.setSelectionGroup(videoQualitySelectionGroupBuilder.build());
        final Layout layout = new Layout();
        // The header is added straight to mChildren with no parent, which makes it the top-level
        // entry of the layout.
        header.mParent = null;
        layout.mChildren.add(header);
        return layout;
    }
}
