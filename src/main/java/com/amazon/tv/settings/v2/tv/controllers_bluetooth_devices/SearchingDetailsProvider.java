/*
 * Builds the pane shown while a search runs for one category. The title names the kind of device
 * searched for, and the description depends on the devices list captured at construction, which is
 * read on each call. If a device of that category is already in the list, the pane shows the
 * cancel text. Otherwise gamepads get rotating instructions and other categories get the searching
 * message with a content description.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.Fragment;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.details.SimpleProgressFragment;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.util.TextDelimiter;

import java.util.Iterator;
import java.util.List;

public final class SearchingDetailsProvider implements Layout.DetailsProvider {
    public final IDevice.DeviceCategory deviceCategory;
    public final List devices;

    public SearchingDetailsProvider(final IDevice.DeviceCategory deviceCategory, final List devices) {
        this.deviceCategory = deviceCategory;
        this.devices = devices;
    }

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int nodeId) {
        SimpleProgressFragment fragment = new SimpleProgressFragment();
        IDevice.DeviceCategory category = deviceCategory;
        int ordinal = category.ordinal();
        // Same title split as the found-device pane: 0 remote, 1 thunder, 2 mobile, and any other
        // ordinal input device.
        fragment.setTitle(ordinal != 0
                ? ordinal != 1
                ? ordinal != 2 ? R.string.pair_searching_input_device : R.string.pair_searching_mobile_device
                : R.string.pair_searching_thunder : R.string.pair_searching_remote);
        Iterator iterator = devices.iterator();
        // Non-zero when a device of the searched category has already been found
        int found;
        // The scan stops at the first match; an empty list leaves found at 0.
        while (true) {
            if (!iterator.hasNext()) {
                found = 0;
                break;
            }
            if (((IDevice) iterator.next()).getDeviceCategory() == category) {
                found = 1;
                break;
            }
        }
        if (found != 0) {
            int ordinal1 = category.ordinal();
            // Cancel text chosen by ordinal, set with no content description.
            fragment.setDescription(TextDelimiter.performReplacements(ordinal1 != 0
                    ? ordinal1 != 1
                    ? ordinal1 != 2 ? R.string.pair_searching_input_device_cancel
                    : R.string.pair_searching_mobile_device_cancel : R.string.pair_searching_thunder_cancel
                    : R.string.pair_searching_remote_cancel).toString(), null);
        } else if (category == IDevice.DeviceCategory.GAMEPAD) {
            // Gamepads get cycling text from paired string arrays instead of a single string.
            // These fields are written only when switching has not started or a different array is
            // in use. Switching starts only if the fragment already has an activity; otherwise
            // only the array ids are stored.
            if (!fragment.mDescriptionSwitchingStarted
                    || fragment.mDescriptionStringArrayResId != R.array.gamepad_instructions) {
                fragment.mDescriptionString = null;
                fragment.mDescriptionStringArrayResId = R.array.gamepad_instructions;
                fragment.mDescriptionContentDescArrayResId = R.array.gamepad_instructions_content_desc;
                if (fragment.getActivity() != null) {
                    fragment.startDescriptionSwitching();
                }
            }
        } else {
            // The description comes from getSearchTextId. The content description is chosen
            // separately: ordinal 0 gets the remote content-description text, 2 the mobile
            // message, and any other ordinal the input message.
            String description = TextDelimiter.performReplacements(DeviceLayoutCreator.getSearchTextId(category)).toString();
            int ordinal1 = category.ordinal();
            fragment.setDescription(description,
                    TextDelimiter.performReplacements(ordinal1 != 0
                    ? ordinal1 != 2 ? R.string.pair_searching_input_device_message
                    : R.string.pair_searching_mobile_device_message
                    : R.string.pair_searching_remote_message_content_desc).toString());
        }
        return fragment;
    }
}
