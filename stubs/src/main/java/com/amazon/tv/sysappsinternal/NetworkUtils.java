// Stand-in for com.amazon.tv.sysappsinternal.NetworkUtils (platform sysapps library, absent here):
// address helpers over java.net and android.net.
package com.amazon.tv.sysappsinternal;

import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.wifi.WifiConfiguration;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public final class NetworkUtils {
    /** The network id WifiManager gives a network it does not know. */
    public static final int INVALID_NETWORK_ID = WifiConfiguration.INVALID_NETWORK_ID;
    /** WifiManager.WifiActionListener failure reason: another operation is in progress. */
    public static final int ERROR_IN_PROGRESS = 1;

    private NetworkUtils() {
    }

    /** Parses a numeric IPv4/IPv6 address; throws IllegalArgumentException for anything else. */
    public static InetAddress numericToInetAddress(String addrString) throws IllegalArgumentException {
        if (addrString == null || addrString.isEmpty()
                || !addrString.matches("[0-9a-fA-F.:%]+") || !(addrString.contains(".") || addrString.contains(":"))) {
            throw new IllegalArgumentException("Not a numeric address: " + addrString);
        }
        if (addrString.contains(".") && !addrString.contains(":")) {
            String[] parts = addrString.split("\\.", -1);
            if (parts.length != 4) {
                throw new IllegalArgumentException("Not a numeric address: " + addrString);
            }
            for (String p : parts) {
                if (p.isEmpty() || p.length() > 3 || !p.matches("[0-9]+") || Integer.parseInt(p) > 255) {
                    throw new IllegalArgumentException("Not a numeric address: " + addrString);
                }
            }
        }
        try {
            return InetAddress.getByName(addrString);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Not a numeric address: " + addrString, e);
        }
    }

    /** An int in network byte order as the platform keeps it (lowest byte first) to an IPv4 address. */
    public static InetAddress intToInetAddress(int hostAddress) {
        byte[] bytes = {(byte) (hostAddress & 0xff), (byte) ((hostAddress >> 8) & 0xff),
                (byte) ((hostAddress >> 16) & 0xff), (byte) ((hostAddress >> 24) & 0xff)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
    }

    /** A prefix length to a netmask int in the same byte order as intToInetAddress takes. */
    public static int getPrefixLengthToNetmask(int prefixLength) {
        if (prefixLength < 0 || prefixLength > 32) {
            throw new IllegalArgumentException("Invalid prefix length " + prefixLength);
        }
        int value = prefixLength == 0 ? 0 : 0xffffffff << (32 - prefixLength);
        return Integer.reverseBytes(value);
    }

    /** The addresses of the link and of its stacked links. */
    public static List<LinkAddress> getAllLinkAddresses(LinkProperties linkProperties) {
        List<LinkAddress> result = new ArrayList<>();
        if (linkProperties == null) {
            return result;
        }
        result.addAll(linkProperties.getLinkAddresses());
        for (LinkProperties stacked : linkProperties.getStackedLinks()) {
            result.addAll(stacked.getLinkAddresses());
        }
        return result;
    }

    public static boolean isValidWifiNetworkId(int networkId) {
        return networkId != INVALID_NETWORK_ID;
    }

    public static int getInvalidWifiNetworkId() {
        return INVALID_NETWORK_ID;
    }

    public static int getStatusCodeForWiFiOperationInProgress() {
        return ERROR_IN_PROGRESS;
    }
}
