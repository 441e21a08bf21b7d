/*
 * Builds a fresh one-entry settings layout on every get() call. The entry is an action that
 * launches the USB HDD settings activity through the shared static intent, takes its title from
 * resources and shows the owner's status details pane. Its enabled state is tied to the owner's
 * boolean getter, which reads the recording flag.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class UsbHddLayoutGetter extends Layout.LayoutGetter {
    public final UsbHddSettingLayout mSettingLayout;

    public UsbHddLayoutGetter(UsbHddSettingLayout settingLayout) {
        this.mSettingLayout = settingLayout;
    }

    @Override
    public final Layout get() {
        Resources res = this.mSettingLayout.mContext.getResources();
        Layout layout = new Layout();
        Layout.Action.Builder builder = new Layout.Action.Builder(res, -1, UsbHddSettingLayout.USB_HDD_SETTING_INTENT, "usb_hdd_setting_key");
        builder.title(R.string.usb_hdd_setting_title);
        // detailsPane returns a more general builder type, hence the cast back before enabled()
        // and mAction are used.
        Layout.Action.Builder detailsBuilder = (Layout.Action.Builder) builder.detailsPane(this.mSettingLayout.mUsbHddStatusDetailsProvider);
        detailsBuilder.enabled(this.mSettingLayout.mIsUsbHddSettingEnabledBooleanGetter, true, true);
        layout.add(detailsBuilder.mAction);
        return layout;
    }
}
