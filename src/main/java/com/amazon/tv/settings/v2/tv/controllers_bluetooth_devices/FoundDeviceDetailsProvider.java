/*
 * Builds the details pane for a device found during a search as a SimpleProgressFragment. Its
 * title names the kind of device searched for, and its description is the found message from
 * DeviceLayoutCreator. The category and device are captured at construction, so each
 * createFragment call returns a new fragment bound to the same device.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.details.SimpleProgressFragment;
import com.amazon.tv.settingslib.Layout;

public final class FoundDeviceDetailsProvider implements Layout.DetailsProvider {
    public final IDevice.DeviceCategory deviceCategory;
    public final PackageManager packageManager;
    public final Resources res;
    public final IDevice device;

    public FoundDeviceDetailsProvider(final PackageManager packageManager, final Resources res,
            final IDevice.DeviceCategory deviceCategory, final IDevice device) {
        this.deviceCategory = deviceCategory;
        this.packageManager = packageManager;
        this.res = res;
        this.device = device;
    }

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(final Layout.LayoutTreeNode layoutTreeNode, final int nodeId) {
        SimpleProgressFragment fragment = new SimpleProgressFragment();
        IDevice.DeviceCategory category = deviceCategory;
        int ordinal = category.ordinal();
        // Title by ordinal: 0 uses the remote string, 1 the thunder string, 2 the mobile string,
        // and any other ordinal the input-device string.
        fragment.setTitle(ordinal != 0
                ? ordinal != 1
                ? ordinal != 2 ? R.string.pair_searching_input_device : R.string.pair_searching_mobile_device
                : R.string.pair_searching_thunder : R.string.pair_searching_remote);
        category.ordinal();
        // The message comes from getFoundTextId. It is formatted with no extra arguments, so only
        // the adapter's product-name substitution applies.
        int foundResId = DeviceLayoutCreator.getFoundTextId(category);
        ProductNameFormatAdapter.Type type = ProductNameFormatAdapter.Type.FULL;
        Object[] formatArgs = new Object[0];
        // The description is set with a null content description.
        fragment.setDescription(ProductNameFormatAdapter.format(packageManager, res, foundResId, type, formatArgs), null);
        // The fragment receives the found device itself, so it refers to the device this row was
        // built for.
        fragment.mDevice = device;
        return fragment;
    }
}
