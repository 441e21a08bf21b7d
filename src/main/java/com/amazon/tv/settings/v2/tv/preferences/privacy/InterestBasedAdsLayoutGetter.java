/*
 * Builds a one-switch layout for interest-based ads. On multi-modal devices the switch uses a
 * different title, an extra description line and a different alert text; on other devices the
 * description is null. The switch state is read through the layout's boolean getter. An alert is
 * shown when the switch is turned off, and the details pane is always the same resource.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class InterestBasedAdsLayoutGetter extends Layout.LayoutGetter {
    public final InterestBasedAdsSettingLayout settingLayout;

    public InterestBasedAdsLayoutGetter(InterestBasedAdsSettingLayout interestBasedAdsSettingLayout) {
        this.settingLayout = interestBasedAdsSettingLayout;
    }

    @Override // com.amazon.tv.settingslib.Layout.LayoutGetter
    public final Layout get() {
        Resources resources = this.settingLayout.mContext.getResources();
        // Both alert texts are loaded on every build; only one of them is passed to the builder
        // below.
        String alertDescription = this.settingLayout.mContext.getString(R.string.interest_based_ads_alert_dialog_description);
        String multiModalAlertDescription = this.settingLayout.mContext.getString(R.string.mm_interest_based_ads_alert_dialog_description);
        Layout.Switch.Builder builder = new Layout.Switch.Builder(this.settingLayout.mLayoutNodeId, resources, "interest_based_ads_key");
        boolean isMultiModal = this.settingLayout.mIsMultiModelFTVDevice;
        int titleResId = R.string.enable_advertising_title;
        if (isMultiModal) {
            titleResId = R.string.mm_enable_advertising_title;
        }
        builder.setTitle(titleResId);
        // On devices that are not multi-modal the description getter wraps null.
        String detailsText = this.settingLayout.mIsMultiModelFTVDevice ? this.settingLayout.mContext.getString(R.string.mm_enable_advertising_details_text) : null;
        Layout.LiteralStringGetter literalStringGetter = new Layout.LiteralStringGetter(detailsText);
        builder.mSwitch.mAppearance.mDescriptionGetter = literalStringGetter;
        builder.switchState(this.settingLayout.mInterestBasedAdsBooleanGetter);
        // enableCevicheEvents and detailsPane return the base builder type, so the results are
        // cast back to Layout.Switch.Builder to reach the switch-specific calls.
        Layout.Switch.Builder builder2 = (Layout.Switch.Builder) builder.enableCevicheEvents(true);
        if (this.settingLayout.mIsMultiModelFTVDevice) {
            builder2.showAlertOnStateOFF(multiModalAlertDescription, false);
        } else {
            builder2.showAlertOnStateOFF(alertDescription, false);
        }
        Layout.Switch aSwitch = ((Layout.Switch.Builder) builder2.detailsPane(R.string.enable_advertising_details_text)).mSwitch;
        Layout layout = new Layout();
        layout.add(aSwitch);
        return layout;
    }
}
