/*
 * Builds the settings-list layouts for the Bluetooth pairing screens: the action that cancels a
 * search, the list of discovered devices and the list of paired devices. Both list builders first
 * call filterAndCountDevices. It keeps the devices of the requested category (AUDIO also takes the
 * two Auracast categories) and counts how many share each name. The builders then walk the kept
 * devices with a second per-name counter, so duplicate names get a running number through
 * getTitle. Each row gets a details provider or layout getter from this package, and string
 * choices branch on category ordinals and on the multi-model flag.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Pair;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.MutableInt;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.commons.lang3.StringUtils;

public final class DeviceLayoutCreator {
    /**
     * Read once from the DeviceInfo singleton when the class is initialised, so every method here
     * sees the same multi-model flag for as long as the class is loaded.
     */
    public static final boolean mIsMmFTVDevice = DeviceInfo.getInstance().isMultiModelFTVDevice();
    /**
     * One shared getter whose get() always returns false.
     */
    public static final DisabledBooleanGetter mSearchingLayoutBooleanGetter = new DisabledBooleanGetter();

    /**
     * Maps the category ordinal to a "found" string: 0 gives the remote text, 1 the thunder text,
     * 3 and 6 the input-device text, and every other ordinal the mobile-device text. Both
     * found-device details providers use it as their found message.
     */
    public static int getFoundTextId(IDevice.DeviceCategory category) {
        int ordinal = category.ordinal();
        return ordinal != 0
                ? ordinal != 1
                ? ordinal != 3 && ordinal != 6 ? R.string.pair_searching_mobile_device_found
                : R.string.pair_searching_input_device_found : R.string.pair_searching_thunder_found
                : R.string.pair_searching_remote_found;
    }

    /**
     * Per-name occurrence counter kept in counts. The first call for a name stores a fresh
     * MutableInt and returns its starting value unchanged. Each later call for that name
     * increments it first, so the result grows by one per call. The map is changed in place, so
     * callers pass a new HashMap for each pass to keep counts from one pass out of another.
     */
    public static int calculateStringCount(String name, HashMap counts) {
        MutableInt mutableInt = (MutableInt) counts.get(name);
        if (mutableInt == null) {
            mutableInt = new MutableInt();
            counts.put(name, mutableInt);
        } else {
            mutableInt.mValue++;
        }
        return mutableInt.mValue;
    }

    /**
     * The SearchingDetailsProvider keeps the devices list reference it is given and scans it only
     * when its pane is created, so devices added to that list afterwards still change the pane's
     * description.
     */
    public static Layout.Action createCancelDiscoverLayout(List devices, IDevice.DeviceCategory deviceCategory, Resources resources, String actionId) {
        SearchingDetailsProvider detailsProvider = new SearchingDetailsProvider(deviceCategory, devices);
        return ((Layout.Action.Builder) UtilsCallbacks.createActionBuilder(resources, -1, 100, actionId, R.string.pair_searching_cancel).detailsPane(detailsProvider)).mAction;
    }

    public static Layout createDiscoveredDeviceLayout(List devices, IDevice.DeviceCategory deviceCategory, Resources resources, PackageManager packageManager) {
        // An empty device list returns an empty Layout before any filtering.
        if (devices.isEmpty()) {
            return new Layout();
        }
        Layout layout = new Layout();
        // first is the per-name total over the kept devices; second is the kept devices in input
        // order.
        Pair filterAndCountDevices = filterAndCountDevices(deviceCategory, devices);
        Map map = (Map) filterAndCountDevices.first;
        List filteredDevices = (List) filterAndCountDevices.second;
        IDevice.DeviceCategory remoteCategory = IDevice.DeviceCategory.FIRE_TV_REMOTE;
        // Running per-name index, separate from the totals: two devices both named "Pad" get
        // indexes one apart, while the total for "Pad" is 2 for both.
        HashMap hashMap = new HashMap();
        for (IDevice device : (List<IDevice>) filteredDevices) {
            // Every kept device's name was counted by filterAndCountDevices, so this lookup finds
            // an entry.
            int total = ((MutableInt) map.get(device.getName())).mValue;
            int calculateStringCount = calculateStringCount(device.getName(), hashMap);
            Layout.Action.Builder builder = new Layout.Action.Builder(resources, -1, 200, deviceCategory.name() + "_discovered_device_key");
            Layout.Action action = builder.mAction;
            String title;
            // Remotes are titled with a fixed string rather than the device name, and they carry a
            // description, a connect button and the remote-specific details pane.
            if (deviceCategory == remoteCategory) {
                title = resources.getString(R.string.discovered_remote_control_name);
                // The index is dropped only when index and total are both 1; for a second remote
                // with total 2 the title becomes the fixed string followed by " 2".
                if (calculateStringCount != 1 || total != 1) {
                    title = title + " " + calculateStringCount;
                }
                int descriptionResId = R.string.discovered_remote_description;
                if (mIsMmFTVDevice) {
                    descriptionResId = R.string.mm_discovered_remote_description;
                }
                builder.description(new Layout.LiteralStringGetter(resources.getString(descriptionResId)), null);
                action.mShouldShowButton = true;
                String buttonText = resources.getString(R.string.mm_connect_button);
                action.mAppearance.mButtonText = buttonText;
                builder.detailsPane(new FoundRemoteDetailsProvider(packageManager, resources, deviceCategory, device));
            } else {
                // Other categories use the device name, with the same numbering rule applied
                // inside getTitle.
                title = getTitle(device, resources, calculateStringCount, total);
                builder.detailsPane(new FoundDeviceDetailsProvider(packageManager, resources, deviceCategory, device));
            }
            builder.title(title);
            layout.add(action);
        }
        return layout;
    }

    /**
     * Devices whose isSubDevice() is true get no row, but filterAndCountDevices has already
     * counted them, so they still raise the per-name totals and the kept-list size.
     */
    public static Layout createPairedDeviceLayout(final ArrayList devices, final IDevice.DeviceCategory deviceCategory, final Resources resources, final HashMap touchListenersMap, final BooleanSupplier showConfirmUnpairSupplier) {
        if (devices.isEmpty()) {
            return new Layout();
        }
        Layout layout = new Layout();
        Pair filterAndCountDevices = filterAndCountDevices(deviceCategory, devices);
        Map map = (Map) filterAndCountDevices.first;
        List filteredDevices = (List) filterAndCountDevices.second;
        IDevice.DeviceCategory remoteCategory = IDevice.DeviceCategory.FIRE_TV_REMOTE;
        // True only for the remote category when exactly one device is kept, sub-devices included.
        // Each PairedDeviceDetailsProvider receives it as its single-device flag.
        final boolean isOnlyRemotePaired = deviceCategory == remoteCategory && filteredDevices.size() == 1;
        final HashMap hashMap = new HashMap();
        for (IDevice device : (List<IDevice>) filteredDevices) {
            if (!device.isSubDevice()) {
                int total = ((MutableInt) map.get(device.getName())).mValue;
                // The index counter advances only for rows that are built, since sub-devices never
                // reach this call.
                String title = getTitle(device, resources, calculateStringCount(device.getName(), hashMap), total);
                // On multi-model devices each remote-category row becomes a disabled header with
                // an info icon whose child is a PairedDeviceLayoutGetter. Its key and the getter
                // use the device's own category, not the requested one.
                if (mIsMmFTVDevice && deviceCategory == remoteCategory) {
                    IDevice.DeviceCategory pairedCategory = device.getDeviceCategory();
                    Layout.LayoutTreeNode layoutGetter = new PairedDeviceLayoutGetter(device, resources, pairedCategory);
                    Layout.Header.Builder builder = new Layout.Header.Builder(5000, resources, pairedCategory.name() + "_paired_device_key");
                    builder.title(title);
                    builder.description(getDescriptionText(resources, device));
                    builder.rightIcon(R.drawable.icon_info);
                    builder.enabled(false);
                    Layout.Header header = builder.mHeader;
                    // The parent link and child list are wired by hand, and the header goes
                    // straight into mChildren with a null parent rather than through layout.add.
                    layoutGetter.mParent = header;
                    header.mChildren.add(layoutGetter);
                    header.mParent = null;
                    layout.mChildren.add(header);
                } else if (deviceCategory == IDevice.DeviceCategory.AUDIO) {
                    // Audio rows are built by the Auracast layout manager singleton from the same
                    // title and confirm-unpair supplier.
                    layout.add(AuracastLayoutManager.getAuracastManagerInstance().getAudioDevicesPairedRemoteLayout(resources, device, title, showConfirmUnpairSupplier));
                } else {
                    // In every other case the row is a status row whose pane is a
                    // PairedDeviceDetailsProvider carrying the shared touch-listener map and the
                    // confirm-unpair supplier.
                    IDevice.DeviceCategory pairedCategory = device.getDeviceCategory();
                    PairedDeviceDetailsProvider detailsProvider = new PairedDeviceDetailsProvider(showConfirmUnpairSupplier, device, isOnlyRemotePaired, pairedCategory, touchListenersMap);
                    Layout.Status.Builder builder = new Layout.Status.Builder(resources, pairedCategory.name() + "_paired_device_key");
                    builder.title(title);
                    builder.description(getDescriptionText(resources, device));
                    layout.add(((Layout.Status.Builder) builder.detailsPane(detailsProvider)).mStatus);
                }
            }
        }
        return layout;
    }

    /**
     * Keeps each device whose category equals the requested one, or, for AUDIO, any of AUDIO,
     * AURACAST and AURACAST_HEARING_AID, and counts each kept name with calculateStringCount.
     * Returns Pair(counts map, kept list); the list keeps input order, and an empty input gives an
     * empty map and list.
     */
    public static Pair filterAndCountDevices(IDevice.DeviceCategory deviceCategory, List devices) {
        HashMap hashMap = new HashMap();
        ArrayList arrayList = new ArrayList();
        ArrayList audioCategories = new ArrayList();
        audioCategories.add(IDevice.DeviceCategory.AURACAST);
        audioCategories.add(IDevice.DeviceCategory.AURACAST_HEARING_AID);
        audioCategories.add(IDevice.DeviceCategory.AUDIO);
        for (IDevice device : (List<IDevice>) devices) {
            if (deviceCategory == IDevice.DeviceCategory.AUDIO) {
                if (audioCategories.contains(device.getDeviceCategory())) {
                    calculateStringCount(device.getName(), hashMap);
                    arrayList.add(device);
                }
            } else if (device.getDeviceCategory() == deviceCategory) {
                calculateStringCount(device.getName(), hashMap);
                arrayList.add(device);
            }
        }
        return new Pair(hashMap, arrayList);
    }

    /**
     * Returns a connection string for two ordinals only. Ordinal 0 gets "connected" or "not
     * connected", but only on multi-model devices. Ordinal 2 gets "connected" only while the
     * device is online. Every other case returns null.
     */
    public static String getDescriptionText(Resources resources, IDevice device) {
        String string;
        int ordinal = device.getDeviceCategory().ordinal();
        if (ordinal != 0) {
            if (ordinal != 2) {
                return null;
            }
            if (device.isDeviceOnline()) {
                return resources.getString(R.string.device_connected);
            }
            return null;
        }
        if (mIsMmFTVDevice) {
            if (device.isDeviceOnline()) {
                string = resources.getString(R.string.device_connected);
            } else {
                string = resources.getString(R.string.device_not_connected);
            }
            return string;
        }
        return null;
    }

    /**
     * Ordinal 0 picks the remote searching message, in its multi-model variant when that flag is
     * set; ordinal 2 picks the mobile message; every other ordinal picks the input-device message.
     */
    public static int getSearchTextId(IDevice.DeviceCategory deviceCategory) {
        int ordinal = deviceCategory.ordinal();
        if (ordinal != 0) {
            return ordinal != 2 ? R.string.pair_searching_input_device_message : R.string.pair_searching_mobile_device_message;
        } else if (mIsMmFTVDevice) {
            return R.string.mm_pair_searching_remote_message;
        } else {
            return R.string.pair_searching_remote_message;
        }
    }

    /**
     * Null, empty or whitespace-only names (StringUtils.isBlank) fall back to a generic resource
     * name. A space and the index are appended unless current and total are both 1: (1, 1) gives
     * "Keys", (1, 2) gives "Keys 1" and (2, 2) gives "Keys 2".
     */
    public static String getTitle(IDevice device, Resources resources, int current, int total) {
        String name = device.getName();
        if (StringUtils.isBlank(name)) {
            name = resources.getString(R.string.bluetooth_device_fallback_name);
        }
        if (current == 1 && total == 1) {
            return name;
        }
        return name + " " + current;
    }
}
