/*
 * Supplies the details pane for one drive row by creating a UsbHddDetailsFragment from the stored
 * HddInfo and a screen code. UsbHddListActivity passes 1 for a drive header and 2 for its register
 * or deregister action.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd;

import android.app.Fragment;

import com.amazon.firetvsettingsextensions.externalhdd.HddInfo;
import com.amazon.tv.settingslib.Layout;

public final class HddDetailsProvider implements Layout.DetailsProvider {
    public final HddInfo hdd;
    public final int screenCode;

    public HddDetailsProvider(HddInfo hdd, int screenCode) {
        this.hdd = hdd;
        this.screenCode = screenCode;
    }

    @Override
    public Fragment createFragment(Layout.LayoutTreeNode node, int nodeId) {
        // Each call builds a new fragment from the HddInfo captured when the layout was built, not
        // from a later refresh.
        return new UsbHddDetailsFragment(hdd, screenCode);
    }
}
