/*
 * Turns the discovery deep-link broadcast into a launch of ControllersAndBluetoothActivity,
 * picking the mobile-device or input-device discovery action from the broadcast's device_category
 * extra.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.util.Utils;

/**
 * This class processes the discovery deep link to
 * the Controllers and Bluetooth Settings UI.
 */
public class DiscoveryDeepLinkReceiver extends BroadcastReceiver {

    public static final String TAG = Utils.safeTag("DiscoveryDeepLinkReceiver");

    private static final String DISCOVERY_DEEP_LINK_ACTION = "com.amazon.tv.settings.DISCOVERY_DEEP_LINK";
    private static final String DISCOVER_MOBILE_DEVICE_ACTION =
            "com.amazon.device.settings.action.DISCOVER_MOBILE_DEVICE";
    private static final String DISCOVER_INPUT_DEVICE_ACTION =
            "com.amazon.device.settings.action.DISCOVER_INPUT_DEVICE";
    private static final int MOBILE_DEVICE_CATEGORY = 12;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Broadcasts with any other action are logged and ignored.
        if (!DISCOVERY_DEEP_LINK_ACTION.equals(intent.getAction())) {
            Log.e(TAG, "Unexpected intent action");
            return;
        }
        final Intent startIntent = new Intent(context, ControllersAndBluetoothActivity.class);
        boolean isMobileDevice = false;
        // With no extras, or no device_category key, getInt yields 0, so the input-device action
        // is used; only exactly 12 selects mobile discovery.
        if (intent.getExtras() != null) {
            final int deviceCategory = intent.getExtras().getInt("device_category");
            isMobileDevice = (deviceCategory == MOBILE_DEVICE_CATEGORY);
        }
        startIntent.setAction(isMobileDevice ? DISCOVER_MOBILE_DEVICE_ACTION :
                DISCOVER_INPUT_DEVICE_ACTION);
        // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP hands the
        // intent to an instance already on top instead of creating another.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
    }
}
