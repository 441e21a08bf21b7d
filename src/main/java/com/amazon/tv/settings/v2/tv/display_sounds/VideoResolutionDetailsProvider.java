/*
 * Builds the details-pane text for each video resolution entry. The Auto entry (101) returns early
 * with one of three descriptions, chosen by device UHD capability and by whether the entry is
 * selected. Fixed resolution ids only choose a label; after the switch, that label fills a checked
 * or unchecked description, and on UHD-capable devices the result is wrapped once more with the
 * UHD format string.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.app.Fragment;
import android.text.TextUtils;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;
import com.amazon.tv.util.ResourceMgr;

public final class VideoResolutionDetailsProvider implements Layout.DetailsProvider {
    public final ResolutionManager manager;

    public VideoResolutionDetailsProvider(final ResolutionManager manager) {
        this.manager = manager;
    }

    @Override
    public final Fragment createFragment(final Layout.LayoutTreeNode node, final int id) {
        // Whether this entry is the currently selected one
        final boolean checked = ((Layout.SelectionGroup) node).getId() == id;
        String details = "";
        String resolutionString = "";
        switch (id) {
            case 101:
                String desc;
                // UHD-plus wording needs both ultra UD support and HDCP 2.2. A UHD-capable device
                // without both gets the warning text with a help URL, and any other device gets
                // the plain auto text.
                boolean isUhdPlusCertified = DeviceInfo.getInstance().deviceSupportsUltraUD() &&
                        DeviceInfo.getInstance().mIsHdcp22Supported;
                if (isUhdPlusCertified) {
                    desc = checked ?
                            manager.mActivity.getString(R.string.video_auto_uhd_desc_checked) :
                            manager.mActivity.getString(R.string.video_auto_uhd_desc_unchecked);
                } else if (DeviceInfo.getInstance().isUltraHDSupported(manager.mActivity.getApplicationContext())) {
                    // The help URL is looked up by key and passed as the format argument of both
                    // warning strings.
                    String helpUrl = ResourceMgr.getInstance(manager.mActivity.getApplicationContext()).getString("uhd_help_url");

                    desc = checked ?
                            manager.mActivity.getString(R.string.video_auto_uhd_warning_desc_checked, helpUrl) :
                            manager.mActivity.getString(R.string.video_auto_uhd_warning_desc_unchecked, helpUrl);
                } else {
                    desc = checked ?
                            manager.mActivity.getString(R.string.video_auto_desc_checked) :
                            manager.mActivity.getString(R.string.video_auto_desc_unchecked);
                }
                // Auto returns here and never reaches the resolution wording below.
                return TextDetailsFragment.newInstance(desc);
            // Each fixed resolution id only chooses its label; the wording is built after the
            // switch.
            case 107:
                resolutionString = manager.mActivity.getString(R.string.bueller_video_resolution_2160_50Hz);
                break;
            case 106:
                resolutionString = manager.mActivity.getString(R.string.bueller_video_resolution_2160_60Hz);
                break;
            case 103:
                resolutionString = manager.mActivity.getString(R.string.bueller_video_resolution_1080_50Hz);
                break;
            case 102:
                resolutionString = manager.mActivity.getString(R.string.bueller_video_resolution_1080_60Hz);
                break;
            case 105:
                resolutionString = manager.mActivity.getString(R.string.bueller_video_resolution_720_50Hz);
                break;
            case 104:
                resolutionString = manager.mActivity.getString(R.string.bueller_video_resolution_720_60Hz);
                break;
        }

        if (!TextUtils.isEmpty(resolutionString)) {
            // The checked text is a plain format string; the unchecked text is formatted with the
            // product name. Both take the label as their argument.
            String formatDesc = checked ?
                    manager.mActivity.getString(R.string.video_resolution_desc_checked, resolutionString) :
                    ProductNameFormatAdapter.format(
                            manager.mActivity.getPackageManager(),
                            manager.mActivity.getResources(),
                            R.string.video_resolution_desc_unchecked,
                            ProductNameFormatAdapter.Type.FULL,
                            resolutionString);
            // On UHD-capable devices the description is wrapped with the UHD format string, which
            // takes the description and the label.
            return DeviceInfo.getInstance().isUltraHDSupported(manager.mActivity.getApplicationContext()) ?
                    TextDetailsFragment.newInstance(
                            manager.mActivity.getString(
                                    R.string.video_resolution_uhd_desc_format,
                                    formatDesc, resolutionString)) :
                    TextDetailsFragment.newInstance(formatDesc);
        }
        // Reached only for ids outside the switch, which get empty text.
        return TextDetailsFragment.newInstance(details);
    }
}
