/*
 * Builds the details pane for a remote found during a search. The SimpleProgressFragment shows the
 * add-remote help views with the pairing image and the older remote title. Its main title is the
 * found message after product-name formatting, parsed as HTML. Unlike the pane for other found
 * devices, no description is set.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.Html;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.details.SimpleProgressFragment;
import com.amazon.tv.settingslib.Layout;

public final class FoundRemoteDetailsProvider implements Layout.DetailsProvider {
    public final PackageManager packageManager;
    public final Resources res;
    public final IDevice.DeviceCategory deviceCategory;
    public final IDevice device;

    public FoundRemoteDetailsProvider(final PackageManager packageManager, final Resources res,
            final IDevice.DeviceCategory deviceCategory, final IDevice device) {
        this.packageManager = packageManager;
        this.res = res;
        this.deviceCategory = deviceCategory;
        this.device = device;
    }

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(final Layout.LayoutTreeNode layoutTreeNode, final int nodeId) {
        SimpleProgressFragment fragment = new SimpleProgressFragment();
        fragment.mDisplayAddRemoteHelpViews = true;
        fragment.mAddRemoteImageSource = R.drawable.remote_pairing;
        fragment.setRemoteTitle(R.string.remote_control_old);
        int foundResId = DeviceLayoutCreator.getFoundTextId(deviceCategory);
        ProductNameFormatAdapter.Type type = ProductNameFormatAdapter.Type.FULL;
        Object[] formatArgs = new Object[0];
        // Html.fromHtml turns any markup in the formatted string into styled text, so the
        // found-message resource may carry tags.
        fragment.setTitle(Html.fromHtml(ProductNameFormatAdapter.format(packageManager, res, foundResId, type, formatArgs)));
        // The found remote is attached so that the fragment refers to the device this row was
        // built for.
        fragment.mDevice = device;
        return fragment;
    }
}
