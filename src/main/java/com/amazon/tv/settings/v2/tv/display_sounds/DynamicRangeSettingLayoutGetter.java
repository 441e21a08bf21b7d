/*
 * Builds the dynamic range layout. Two device checks decide which of the forced HDR (501),
 * adaptive (502) and forced SDR (503) entries appear. The group is preselected from the persisted
 * HDR property through ResolutionManager.getDynamicRangeSettingId. It is then placed under one
 * top-level header with a title, a product-name description, an intent action and Ceviche events.
 * Every entry uses the manager's dynamic range details provider.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.res.Resources;

import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class DynamicRangeSettingLayoutGetter extends Layout.LayoutGetter {
    public final ResolutionManager manager;

    public DynamicRangeSettingLayoutGetter(final ResolutionManager manager) {
        this.manager = manager;
    }

    @Override
    public final Layout get() {
        final Resources res = manager.mActivity.getResources();
        final Layout.SelectionGroup group;
        // The always-HDR check comes from DeviceInfo directly, while always-SDR is read from the
        // capability provider.
        boolean isAlwaysHdrSupported = DeviceInfo.getInstance().deviceSupportsAlwaysHDRSetting();
        boolean isAlwaysSdrSupported = DeviceInfo.getInstance().mDeviceCapabilityProvider.isSupported(Capability.ALWAYS_SDR_SUPPORT);
        // Both capabilities: all three entries, in the order forced HDR, adaptive, forced SDR.
        if (isAlwaysHdrSupported && isAlwaysSdrSupported) {
            Layout.SelectionGroup.Builder builderHdrSdr = new Layout.SelectionGroup.Builder();
            builderHdrSdr.add(
                    res.getString(R.string.dynamic_range_setting_forced_hdr),
                    null,
                    501,
                    manager.mDynamicRangeSettingDetailsProvider,
                    "hdr_setting_forced_key");
            builderHdrSdr.add(
                    res.getString(R.string.dynamic_range_setting_adaptive),
                    null,
                    502,
                    manager.mDynamicRangeSettingDetailsProvider,
                    "hdr_setting_adaptive_key");
            builderHdrSdr.add(
                    res.getString(R.string.dynamic_range_setting_forced_sdr),
                    null,
                    503,
                    manager.mDynamicRangeSettingDetailsProvider,
                    "hdr_setting_always_sdr_key");
            builderHdrSdr.mSetInitialId = true;
            // The initial id comes from the persisted property; e.g. with it unset on an
            // always-HDR device, the default "forced" gives 501.
            builderHdrSdr.mInitialId = ResolutionManager.getDynamicRangeSettingId();
            group = builderHdrSdr.build();
        } else if (isAlwaysHdrSupported) {
            Layout.SelectionGroup.Builder builderHdrOnly = new Layout.SelectionGroup.Builder();
            builderHdrOnly.add(
                    res.getString(R.string.dynamic_range_setting_forced_hdr),
                    null,
                    501,
                    manager.mDynamicRangeSettingDetailsProvider,
                    "hdr_setting_forced_key");
            builderHdrOnly.add(
                    res.getString(R.string.dynamic_range_setting_adaptive),
                    null,
                    502,
                    manager.mDynamicRangeSettingDetailsProvider,
                    "hdr_setting_adaptive_key");
            builderHdrOnly.mSetInitialId = true;
            builderHdrOnly.mInitialId = ResolutionManager.getDynamicRangeSettingId();
            group = builderHdrOnly.build();
        } else {
            Layout.SelectionGroup.Builder builderSdrOnly = new Layout.SelectionGroup.Builder();
            builderSdrOnly.add(
                    res.getString(R.string.dynamic_range_setting_adaptive),
                    null,
                    502,
                    manager.mDynamicRangeSettingDetailsProvider,
                    "hdr_setting_adaptive_key");
            builderSdrOnly.add(
                    res.getString(R.string.dynamic_range_setting_forced_sdr),
                    null,
                    503,
                    manager.mDynamicRangeSettingDetailsProvider,
                    "hdr_setting_always_sdr_key");
            builderSdrOnly.mSetInitialId = true;
            builderSdrOnly.mInitialId = ResolutionManager.getDynamicRangeSettingId();
            group = builderSdrOnly.build();
        }


        // The header is built after the group, since the group is attached to it below.
        final Layout.Header.Builder header = new Layout.Header.Builder(-1, res, "hdr_setting_key");
        header.title(R.string.dynamic_range_setting_title);
        final Layout.Header.Builder detailsHeader = (Layout.Header.Builder) header.detailsPane(
                ProductNameFormatAdapter.format(
                        manager.mActivity.getPackageManager(),
                        res,
                        R.string.dynamic_range_setting_desc,
                        ProductNameFormatAdapter.Type.FULL));
        detailsHeader.intentAction("com.amazon.device.settings.action.VIDEO_HDR_SETTING");
        // mHeader is taken once details pane, intent action and events are set on the builder.
        final Layout.Header dynamicRangeHeader = ((Layout.Header.Builder) detailsHeader.enableCevicheEvents(true)).mHeader;
        dynamicRangeHeader.setSelectionGroup(group);
        final Layout dynamicRangeLayout = new Layout();
        // The header gets no parent node and is the layout's only child.
        dynamicRangeHeader.mParent = null;
        dynamicRangeLayout.mChildren.add(dynamicRangeHeader);

        // Return the Layout.
        return dynamicRangeLayout;
    }
}
