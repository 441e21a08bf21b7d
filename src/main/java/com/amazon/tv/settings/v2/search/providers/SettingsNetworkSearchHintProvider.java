/*
 * Builds the search hints for network settings, all deep-linking to the ADD_NETWORK action. The
 * constructor reads the system config and creates the Ethernet settings object once. Each rebuild
 * first checks whether network settings are shown at all. It then adds a network card, either a
 * Wi-Fi toggle or the eco-design entries, and a troubleshooting entry last.
 */
package com.amazon.tv.settings.v2.search.providers;

import android.content.Context;
import android.os.Build;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SettingsSearchProvider;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.tv.models.SystemConfig;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.EthernetSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.venezia.flavorutils.FlavorHelpers;
import com.amazon.weblab.mobile.repository.UnboxedEnumHelpers;

import java.util.ArrayList;

public class SettingsNetworkSearchHintProvider extends SettingsSearchProvider {
    public final Context mContext = SettingsApplication.sInstance.getApplicationContext();
    public final SystemConfig mSystemConfig;
    public final EthernetSettings mEthernetSettings;

    public SettingsNetworkSearchHintProvider() {
        DeviceInfo.getInstance();
        mSystemConfig = DeviceConfig.getSystemConfig(mContext);
        // Created once through the factory's "defaultImpl" instance and queried on each rebuild
        // for the cable state.
        mEthernetSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
                .createEthernetSettings(mContext);

    }

    @Override
    public final ArrayList<SearchHint> getSettingsSearchTree() {
        final ArrayList<SearchHint> settingsTree = new ArrayList<>();
        // When network settings are hidden, an empty list is returned rather than null, so no
        // network hints appear.
        if (!mSystemConfig.showNetworkSettings) {
            return settingsTree;
        }

        SearchHint.SearchHintBuilderUsingContext networkCardHint =
                new SearchHint.SearchHintBuilderUsingContext(mContext);
        networkCardHint.applyId("network_card");
        networkCardHint.title(R.string.network_card);
        networkCardHint.description(R.string.network_settings_details);
        settingsTree.add(networkCardHint
                .deepLinkAction("com.amazon.device.settings.action.ADD_NETWORK")
                .build());

        // The Wi-Fi hint and the eco-design block exclude each other when isEcoDesignSupported
        // returns the same value in both calls. With eco design only the eco hints appear. Without
        // it, on API 26 and above only Wi-Fi appears, and below API 26 neither appears.
        boolean showWifi = !Utils.isEcoDesignSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

        if (showWifi) {
            // Defaults to the Ethernet-connected text and switches to the plain Wi-Fi detail only
            // when no Ethernet cable is plugged in.
            int detailString = R.string.wifi_toggle_detail_ethernet_connected;

            if (!mEthernetSettings.isEthernetPluggedIn()) {
                detailString = R.string.wifi_toggle_detail;
            }

            SearchHint.SearchHintBuilderUsingContext wifiHint =
                    UnboxedEnumHelpers.createSearchHintBuilder(mContext,
                            "wifi", R.string.wifi_toggle_title);
            // Adds the Wi-Fi string as a search tag alongside the toggle title.
            wifiHint.tags(new int[]{R.string.wifi});
            wifiHint.description(detailString);
            settingsTree.add(wifiHint
                    .deepLinkAction("com.amazon.device.settings.action.ADD_NETWORK")
                    .build());
        }
        if (Utils.isEcoDesignSupported() ) {
            settingsTree.add(FlavorHelpers.buildSearchHint(mContext,"wake_on_network",
                    R.string.wake_on_network_title,
                    R.string.wake_on_network_description,
                    "com.amazon.device.settings.action.ADD_NETWORK"));

            SearchHint.SearchHintBuilderUsingContext enableNetworkHint =
                    new SearchHint.SearchHintBuilderUsingContext(mContext);
            enableNetworkHint.applyId("enable_network");
            enableNetworkHint.title(R.string.eco_network_setting);
            enableNetworkHint.description(R.string.eco_network_setting_description);
            settingsTree.add(enableNetworkHint
                    .deepLinkAction("com.amazon.device.settings.action.ADD_NETWORK")
                    .build());
        }

        // Troubleshooting is added whenever network settings are shown, regardless of Wi-Fi or eco
        // design.
        settingsTree.add(FlavorHelpers.buildSearchHint(mContext,"wifi_troubleshooting",
                R.string.wifi_troubleshoot_title,
                R.string.wifi_troubleshoot_details,
                "com.amazon.device.settings.action.ADD_NETWORK"));

        return settingsTree;

    }
}
