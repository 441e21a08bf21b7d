/*
 * Gives the layout framework a details fragment for one drive row by creating a new
 * UsbHddDetailsFragment from the stored HddInfo and screen code on each request; the activity
 * reference is stored but not read here.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd;

import android.app.Fragment;

import com.amazon.firetvsettingsextensions.externalhdd.HddInfo;
import com.amazon.tv.settingslib.Layout;

/**
 * This provides the hdd's details with a details fragment.
 */
final class UsbHddDetailsProvider implements Layout.DetailsProvider {
    final HddInfo hdd;
    final UsbHddListActivity activity;
    final int screenCode;

    UsbHddDetailsProvider(UsbHddListActivity activity, HddInfo hdd, int screenCode) {
        this.activity = activity;
        this.hdd = hdd;
        this.screenCode = screenCode;
    }

    @Override
    public final Fragment createFragment(Layout.LayoutTreeNode node, int selectedIndex) {
        return new UsbHddDetailsFragment(hdd, screenCode);
    }
}
