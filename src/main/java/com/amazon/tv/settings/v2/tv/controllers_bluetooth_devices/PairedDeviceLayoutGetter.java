/*
 * Produces the sub-page layout for one paired device shown under a multi-model header: actions
 * first, then read-only status rows. Actions are added in the order update, unpair and two
 * customizable shortcut buttons, each only when the device reports that capability. Status rows
 * follow for device type (always present), then battery, detailed name, version and serial number,
 * each only when its value is available. Every key is the stored category's name plus a fixed
 * suffix.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;

import java.util.ArrayList;

public final class PairedDeviceLayoutGetter extends Layout.LayoutGetter {
    public final IDevice device;
    public final Resources res;
    public final IDevice.DeviceCategory deviceCategory;

    public PairedDeviceLayoutGetter(final IDevice device, final Resources res, final IDevice.DeviceCategory deviceCategory) {
        this.device = device;
        this.res = res;
        this.deviceCategory = deviceCategory;
    }

    @Override // com.amazon.tv.settingslib.Layout.LayoutGetter
    public final Layout get() {
        Layout layout = new Layout();
        // One bundle holding the device address is shared by the update and unpair actions.
        Bundle bundle = new Bundle();
        IDevice device = this.device;
        bundle.putString("DEVICE_ADDRESS_KEY", device.getAddress());
        boolean isUpdatable = device.isUpdatable();
        String versionText = null;
        // Actions go straight into mChildren with a null parent, while the status rows below are
        // added through layout.add.
        ArrayList<Layout.LayoutTreeNode> children = layout.mChildren;
        IDevice.DeviceCategory category = deviceCategory;
        Resources resources = res;
        if (isUpdatable) {
            String updateKey = category.name() + "_update_device_key";
            Layout.Action.Builder builder = new Layout.Action.Builder(res, -1, 400, updateKey);
            builder.title(R.string.mm_device_update);
            Layout.Action action = builder.mAction;
            action.mActionData = bundle;
            action.mParent = null;
            children.add(action);
        }
        if (device.supportsUnpairing()) {
            String unpairKey = category.name() + "_unpair_device_key";
            Layout.Action.Builder builder = new Layout.Action.Builder(res, -1, 300, unpairKey);
            builder.title(R.string.mm_device_unpair);
            Layout.Action action = builder.mAction;
            action.mActionData = bundle;
            action.mParent = null;
            children.add(action);
        }
        // Both shortcut buttons share a second bundle keyed by the device's DSN. The DSN may be
        // null here, because the null check comes only at the serial row.
        if (device.isRingableDevice()) {
            Bundle shortcutBundle = new Bundle();
            shortcutBundle.putString("REMOTE_IDENTIFIER", device.getDsn());
            Layout.Action firstShortcut = ((Layout.Action.Builder) UtilsCallbacks.createActionBuilder(resources, -1, 500, "customizable_shortcut_button_1_key", R.string.customizable_shortcut_btn1_title).detailsPane(R.string.customizable_shortcut_btn1_description)).mAction;
            firstShortcut.mActionData = shortcutBundle;
            Layout.Action secondShortcut = ((Layout.Action.Builder) UtilsCallbacks.createActionBuilder(resources, -1, 600, "customizable_shortcut_button_2_key", R.string.customizable_shortcut_btn2_title).detailsPane(R.string.customizable_shortcut_btn2_description)).mAction;
            secondShortcut.mActionData = shortcutBundle;
            firstShortcut.mParent = null;
            children.add(firstShortcut);
            secondShortcut.mParent = null;
            children.add(secondShortcut);
        }
        String typeKey = category.name() + "_device_type_key";
        Layout.Status.Builder typeBuilder = new Layout.Status.Builder(res, typeKey);
        // The label depends on the device's own category: MOBILE devices get the device-name label
        // and every other category the remote-type label.
        typeBuilder.title(device.getDeviceCategory() == IDevice.DeviceCategory.MOBILE ? resources.getString(R.string.about_device_name) : resources.getString(R.string.about_remotes_type));
        typeBuilder.description(BluetoothUtils.getDeviceTypeName(resources, device));
        typeBuilder.enabled();
        layout.add(typeBuilder.mStatus);
        // A null battery string omits the battery row.
        String deviceBatteryInfo = BluetoothUtils.getDeviceBatteryInfo(resources, device);
        if (deviceBatteryInfo != null) {
            String batteryKey = category.name() + "_battery_info_key";
            Layout.Status.Builder builder = new Layout.Status.Builder(res, batteryKey);
            builder.title(R.string.about_remotes_battery);
            builder.description(deviceBatteryInfo);
            builder.enabled();
            layout.add(builder.mStatus);
        }
        // The detailed name is read only when getDeviceType$enumunboxing$() returns 3; for any
        // other value the row is skipped.
        String detailedName = device.getDeviceType$enumunboxing$() != 3 ? null : device.getDetailedName();
        if (detailedName != null) {
            String nameKey = category.name() + "_device_name_key";
            Layout.Status.Builder builder = new Layout.Status.Builder(res, nameKey);
            builder.title(R.string.about_remotes_name);
            builder.description(detailedName);
            builder.enabled();
            layout.add(builder.mStatus);
        }
        // Null, empty and "0" versions omit the row: "0" gives no row, while "1.2" gives a row
        // showing that text. TextUtils.isEmpty covers null.
        String version = device.getVersion();
        if (!TextUtils.isEmpty(version) && !"0".equals(version)) {
            versionText = version;
        }
        if (versionText != null) {
            String versionKey = category.name() + "_device_version_key";
            Layout.Status.Builder builder = new Layout.Status.Builder(res, versionKey);
            builder.title(R.string.about_remotes_version);
            builder.description(versionText);
            builder.enabled();
            layout.add(builder.mStatus);
        }
        // The serial row appears whenever the DSN is non-null, even if it is empty.
        String dsn = device.getDsn();
        if (dsn != null) {
            String serialKey = category.name() + "_device_serial_key";
            Layout.Status.Builder builder = new Layout.Status.Builder(res, serialKey);
            builder.title(R.string.about_remotes_serial_number);
            builder.description(dsn);
            builder.enabled();
            layout.add(builder.mStatus);
        }
        return layout;
    }
}
