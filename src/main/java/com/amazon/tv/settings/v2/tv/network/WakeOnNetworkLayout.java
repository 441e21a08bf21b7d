/*
 * Builds the wake-on-network switch. Its on/off state comes from the power manager's
 * wake-on-network setting. The getter passed to enabled follows
 * NetworkHandler.isNetworkInterfacesEnabled, the same check the network capability switch uses.
 * Switching it on shows a dialog with the wake-on-network description.
 */
package com.amazon.tv.settings.v2.tv.network;

import android.content.Context;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.android.server.power.AmazonPowerManager;

class WakeOnNetworkLayout {
    final Context mContext;
    final DeviceInfo mDeviceInfo;
    final AmazonPowerManager mAmazonPowerManager;
    private final int mLayoutNodeId;
    private final NetworkHandler mNetworkHandler;

    static final String TAG = Utils.getSafeTag(WakeOnNetworkLayout.class.getSimpleName());

    WakeOnNetworkLayout(Context context, DeviceInfo deviceInfo, AmazonPowerManager amazonPowerManager,
                        NetworkHandler networkHandler) {
        mContext = context;
        // Fixed node id for this layout's switch.
        mLayoutNodeId = 9;
        mDeviceInfo = deviceInfo;
        mAmazonPowerManager = amazonPowerManager;
        mNetworkHandler = networkHandler;
    }

    /**
     * Live check, so this getter changes as soon as the network interface state changes.
     */
    private Layout.BooleanGetter mShouldEnableWakeOnNetwork = new Layout.BooleanGetter() {
        @Override
        public final boolean get() {
            return mNetworkHandler.isNetworkInterfacesEnabled();
        }
    };

    private Layout.BooleanGetter mWakeOnNetworkBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public final boolean get() {
            // Read fresh on every query. Only a value of exactly 1 reads as on; 0 or any other
            // value reads as off.
            return mAmazonPowerManager.getWakeOnNetworkSetting() == 1;
        }
    };

    final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            // Built on each get() call with key "wow_wol_toggle_option_key", so both getters are
            // re-bound to a new switch each time the layout is requested.
            final Layout.Switch wakeOnNetworkToggle = ((Layout.Switch.Builder) new Layout.Switch.Builder(mContext.getResources(),
                    mLayoutNodeId, "wow_wol_toggle_option_key")
                    .title(R.string.wake_on_network_title)
                    .detailsPane(R.string.wake_on_network_description))
                    .switchState(mWakeOnNetworkBooleanGetter)
                    .enabled(mShouldEnableWakeOnNetwork)
                    .showAlertOnStateON(mContext.getString(R.string.wake_on_network_dialog_description), true)
                    .mSwitch;
            return new Layout().add(wakeOnNetworkToggle);
        }
    };
}
