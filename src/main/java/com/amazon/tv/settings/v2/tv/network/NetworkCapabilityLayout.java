/*
 * Builds the single switch that turns the device's network interfaces on or off, plus a helper
 * that applies on/off to the ethernet interface. The switch state is read live from
 * NetworkHandler.isNetworkInterfacesEnabled. Switching the switch on first shows a dialog with the
 * eco network description. toggleEthernetInterface is the ethernet half of such a change and goes
 * through EthernetSettings. The Wi-Fi toggle manager and device info are kept for callers of this
 * class.
 */
package com.amazon.tv.settings.v2.tv.network;

import android.content.Context;
import android.os.RemoteException;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiToggleManager;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.sysappsinternal.EthernetSettings;

public class NetworkCapabilityLayout {
    static final String TAG = Utils.getSafeTag(NetworkCapabilityLayout.class.getSimpleName());

    final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            // The switch carries node id 8 and key "network_toggle_option_key"; showAlertOnStateON
            // attaches the dialog text used when turning it on.
            final Layout.Switch networkCapabilityToggle = ((Layout.Switch.Builder) new Layout.Switch.Builder(mContext.getResources(),
                    mLayoutNodeId, "network_toggle_option_key")
                    .title(R.string.eco_network_setting)
                    .detailsPane(R.string.eco_network_setting_description))
                    .switchState(mNetworkCapabilityBooleanGetter)
                    .showAlertOnStateON(mContext.getString(R.string.eco_enable_network_dialog_description), true)
                    .mSwitch;
            return new Layout().add(networkCapabilityToggle);
        }
    };

    /**
     * Queried each time the layout reads the switch, so it reflects changes made elsewhere rather
     * than a stored value.
     */
    private Layout.BooleanGetter mNetworkCapabilityBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public final boolean get() {
            return mNetworkHandler.isNetworkInterfacesEnabled();
        }
    };
    final Context mContext;
    private final int mLayoutNodeId;
    final WifiToggleManager mWifiToggleManager;
    final DeviceInfo mDeviceInfo;
    private final EthernetSettings mEthernetSettings;
    private final NetworkHandler mNetworkHandler;

    NetworkCapabilityLayout(Context context, WifiToggleManager wifiToggleManager, DeviceInfo deviceInfo,
                            EthernetSettings ethernetSettings, NetworkHandler networkHandler) {
        mContext = context;
        // Fixed node id for this layout's switch.
        mLayoutNodeId = 8;
        mWifiToggleManager = wifiToggleManager;
        mDeviceInfo = deviceInfo;
        mEthernetSettings = ethernetSettings;
        mNetworkHandler = networkHandler;
    }

    /**
     * true calls enable and false calls disable. A RemoteException is logged at wtf level and
     * swallowed, so callers get no failure signal and the interface may be unchanged.
     */
    final void toggleEthernetInterface(boolean enabled) {
        try {
            if (enabled) {
                mEthernetSettings.enableEthernetInterface();
            } else {
                mEthernetSettings.disableEthernetInterface();
            }
            // Reached only when the EthernetSettings call returned without throwing; for example,
            // enabled=false logs "state=false".
            SLog.i(TAG, "Ethernet state toggled; state=".concat(String.valueOf(enabled)));
        } catch (RemoteException exception) {
            SLog.wtf(TAG, "Failed to toggle ethernet interface to ".concat(String.valueOf(enabled)), exception);
        }
    }
}
