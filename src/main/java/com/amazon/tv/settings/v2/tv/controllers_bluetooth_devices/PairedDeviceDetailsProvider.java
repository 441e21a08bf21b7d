/*
 * Builds the details pane for a paired device as a RemoteDetailsFragment. createFragment asks the
 * supplier whether to confirm unpairing and attaches the device. It then fills in the update,
 * unpair and progress string ids, chosen by category ordinal, and copies any touch listeners found
 * under the known keys. The map and supplier are held by reference and read on each call, so later
 * changes to them are seen.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.Fragment;
import android.view.View;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.details.RemoteDetailsFragment;
import com.amazon.tv.settingslib.Layout;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class PairedDeviceDetailsProvider implements Layout.DetailsProvider {
    public final BooleanSupplier showConfirmUnpairSupplier;
    public final IDevice device;
    public final boolean isOnlyRemotePaired;
    public final IDevice.DeviceCategory deviceCategory;
    public final Map touchListenersMap;

    public PairedDeviceDetailsProvider(BooleanSupplier showConfirmUnpairSupplier, IDevice device, boolean isOnlyRemotePaired, IDevice.DeviceCategory deviceCategory, HashMap touchListenersMap) {
        this.showConfirmUnpairSupplier = showConfirmUnpairSupplier;
        this.device = device;
        this.isOnlyRemotePaired = isOnlyRemotePaired;
        this.deviceCategory = deviceCategory;
        this.touchListenersMap = touchListenersMap;
    }

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int nodeId) {
        // The supplier is read here, once per fragment, rather than when the provider is built.
        RemoteDetailsFragment fragment = RemoteDetailsFragment.newInstance(this.showConfirmUnpairSupplier.getAsBoolean());
        fragment.mDevice = this.device;
        // update() runs after mDevice is set but before the single-device flag and the resource
        // ids below are assigned.
        fragment.update();
        fragment.mSingleDevice = this.isOnlyRemotePaired;
        IDevice.DeviceCategory deviceCategory = this.deviceCategory;
        int ordinal = deviceCategory.ordinal();
        int contentDescResId = 0;
        // Ordinal 0 gets the remote update string, 1 the thunder one, and every other ordinal 0,
        // which is not a valid resource id.
        fragment.mUpdateResId = ordinal != 0 ? ordinal != 1 ? 0 : R.string.remote_update_thunder : R.string.remote_update_remote;
        int ordinal1 = deviceCategory.ordinal();
        // The content description follows the same split: ordinal 0 reuses the visible remote
        // update string, 1 gets a dedicated thunder text, and the rest stay 0.
        if (ordinal1 != 0) {
            if (ordinal1 == 1) {
                contentDescResId = R.string.remote_update_thunder_content_desc;
            }
        } else {
            contentDescResId = R.string.remote_update_remote;
        }
        fragment.mUpdateContentDescResId = contentDescResId;
        int ordinal2 = deviceCategory.ordinal();
        // The three unpair strings share one split: 0 remote, 1 thunder (gamepad for the denied
        // text), and any other ordinal input device.
        fragment.mUnpairConfirmResId = ordinal2 != 0 ? ordinal2 != 1 ? R.string.remote_unpair_input_device_confirmation : R.string.remote_unpair_thunder_confirmation : R.string.remote_unpair_remote_confirmation;
        int ordinal3 = deviceCategory.ordinal();
        fragment.mUnpairDeniedResId = ordinal3 != 0 ? ordinal3 != 1 ? R.string.unpair_denied_input_device : R.string.unpair_denied_gamepad : R.string.unpair_denied_remote;
        int ordinal4 = deviceCategory.ordinal();
        fragment.mUnpairProgressResId = ordinal4 != 0 ? ordinal4 != 1 ? R.string.unpair_input_device : R.string.unpair_thunder : R.string.unpair_remote;
        deviceCategory.ordinal();
        Map map = this.touchListenersMap;
        // A null map leaves all three listeners unset. A missing key leaves that listener
        // unchanged, a present key with a null value sets it to null, and a value that is not a
        // View.OnTouchListener throws ClassCastException.
        if (map != null) {
            if (map.containsKey("UNPAIR")) {
                fragment.mUnpairTouchListener = (View.OnTouchListener) map.get("UNPAIR");
            }
            if (map.containsKey("TOGGLE_CONNECT")) {
                fragment.mToggleConnectTouchListener = (View.OnTouchListener) map.get("TOGGLE_CONNECT");
            }
            if (map.containsKey("AUXILIARY_MESSAGE")) {
                fragment.mAuxiliaryMessageTouchListener = (View.OnTouchListener) map.get("AUXILIARY_MESSAGE");
            }
        }
        return fragment;
    }
}
