// Stand-in for com.amazon.tv.sysappsinternal.WifiConfigurationHelper (platform sysapps library, absent here):
// reads and sets the parts of a WifiConfiguration that the public API hides.
package com.amazon.tv.sysappsinternal;

import android.content.Context;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;
import java.net.InetAddress;

@SuppressWarnings("deprecation")
public class WifiConfigurationHelper {
    public WifiConfigurationHelper() {
    }

    /** Why the network is disabled (WifiConfiguration.NetworkSelectionStatus reasons; 0 = enabled). */
    public int getDisabledReason(WifiConfiguration config) {
        if (config == null || config.getNetworkSelectionStatus() == null) {
            return 0;
        }
        return config.getNetworkSelectionStatus().getNetworkSelectionDisableReason();
    }

    public void setStaticIpConfiguration(StaticIpDetails details, WifiConfiguration config) {
        if (details == null || config == null) {
            return;
        }
        StaticIpConfiguration.Builder builder = new StaticIpConfiguration.Builder();
        if (details.getIpAddr() != null) {
            builder.setIpAddress(details.getIpAddr());
        }
        builder.setGateway(details.getGateway());
        java.util.List<InetAddress> dns = new java.util.ArrayList<>();
        for (InetAddress a : details.getDnsServers()) {
            if (a != null) {
                dns.add(a);
            }
        }
        builder.setDnsServers(dns);
        IpConfiguration ip = new IpConfiguration();
        ip.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
        ip.setStaticIpConfiguration(builder.build());
        config.setIpConfiguration(ip);
    }

    public void setDhcpConfiguration(Context context, WifiConfiguration config) {
        if (config == null) {
            return;
        }
        IpConfiguration ip = new IpConfiguration();
        ip.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
        config.setIpConfiguration(ip);
    }
}
