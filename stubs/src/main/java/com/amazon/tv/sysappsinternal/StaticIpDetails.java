// Stand-in for com.amazon.tv.sysappsinternal.StaticIpDetails (platform sysapps library, absent here):
// a static IP configuration (address, prefix, gateway, DNS servers).
package com.amazon.tv.sysappsinternal;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class StaticIpDetails {
    private final InetAddress mIpAddr;
    private final int mPrefixLength;
    private final InetAddress mGateway;
    private final List<InetAddress> mDnsServers;

    public StaticIpDetails(InetAddress ipAddr, int prefixLength, InetAddress gateway, List<InetAddress> dnsServers) {
        mIpAddr = ipAddr;
        mPrefixLength = prefixLength;
        mGateway = gateway;
        mDnsServers = dnsServers == null ? new ArrayList<InetAddress>() : new ArrayList<>(dnsServers);
    }

    public android.net.LinkAddress getIpAddr() {
        return mIpAddr == null ? null : new android.net.LinkAddress(mIpAddr, mPrefixLength);
    }

    public int getPrefixLength() {
        return mPrefixLength;
    }

    public InetAddress getGateway() {
        return mGateway;
    }

    public List<InetAddress> getDnsServers() {
        return mDnsServers;
    }
}
