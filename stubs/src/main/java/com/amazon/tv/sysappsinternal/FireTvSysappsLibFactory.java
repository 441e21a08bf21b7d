// Stand-in for com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory (platform sysapps library, absent here):
// hands out the settings helpers of this stand-in library, each working on Android's own services.
package com.amazon.tv.sysappsinternal;

import android.content.Context;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FireTvSysappsLibFactory {
    private static final Map<String, FireTvSysappsLibFactory> INSTANCES = new HashMap<>();
    private final String mImplName;

    protected FireTvSysappsLibFactory(String implName) {
        mImplName = implName;
    }

    /** One factory per implementation name ("defaultImpl" is the only one the app asks for). */
    public static synchronized FireTvSysappsLibFactory getInstance(String implName) {
        FireTvSysappsLibFactory factory = INSTANCES.get(implName);
        if (factory == null) {
            factory = new FireTvSysappsLibFactory(implName);
            INSTANCES.put(implName, factory);
        }
        return factory;
    }

    public UserLockSettings createUserLockSettings(Context context) {
        return new UserLockSettings(context);
    }

    public StorageVolumeSettings createVolumeSettings(Context context) {
        return new StorageVolumeSettings(context);
    }

    public GenericSettings createGenericSettings(Context context) {
        return new GenericSettings(context);
    }

    public EthernetSettings createEthernetSettings(Context context) {
        return new EthernetSettings(context);
    }

    public WifiSettings createWifiSettings(Context context) {
        return new WifiSettings(context);
    }

    public WifiConfigurationHelper createWifiConfigurationHelper() {
        return new WifiConfigurationHelper();
    }

    public AppSettings createAppSettingsDelegate(Context context) {
        return new AppSettings(context);
    }

    public ClosedCaptionSettings createClosedCaptionSettings(Context context) {
        return new ClosedCaptionSettings(context);
    }

    public DataAlertSettings createDataAlertSettings(Context context) {
        return new DataAlertSettings(context);
    }

    public NetworkStatsCollector createNetworkStatsHandler(Context context) {
        return new NetworkStatsCollector(context);
    }

    public StaticIpDetails createStaticIpDetails(InetAddress ipAddr, int prefixLength, InetAddress gateway,
            List<InetAddress> dnsServers) {
        return new StaticIpDetails(ipAddr, prefixLength, gateway, dnsServers);
    }
}
