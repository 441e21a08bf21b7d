// Stand-in for com.amazon.tv.sysappsinternal.EthernetSettings (platform sysapps library, absent here):
// the Ethernet link from ConnectivityManager; the interface switch and the static IP configuration in
// Settings.Global (the keys the settings core stand-in's connectStatic writes), so what the app sets reads back.
package com.amazon.tv.sysappsinternal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class EthernetSettings {
    private static final String TAG = "EthernetSettings";
    private static final String KEY_STATIC_IP = "ethernet_static_ip"; // "address/prefix"
    private static final String KEY_STATIC_GATEWAY = "ethernet_static_gateway";
    private static final String KEY_STATIC_DNS = "ethernet_static_dns"; // comma-separated
    public static final String KEY_ETHERNET_ENABLED = "ethernet_interface_enabled";

    private final Context mContext;

    public EthernetSettings(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private ConnectivityManager cm() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private String global(String key) {
        return Settings.Global.getString(mContext.getContentResolver(), key);
    }

    private void putGlobal(String key, String value) {
        Settings.Global.putString(mContext.getContentResolver(), key, value);
    }

    private Network ethernetNetwork() {
        ConnectivityManager cm = cm();
        if (cm == null) {
            return null;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return network;
            }
        }
        return null;
    }

    /** A cable is in when the system has an Ethernet network, connected or not. */
    public boolean isEthernetPluggedIn() {
        if (!isEthernetInterfaceEnabled()) {
            return false;
        }
        NetworkInfo info = getEthernetNetworkInfo();
        return ethernetNetwork() != null || (info != null && info.isAvailable());
    }

    public boolean isEthernetConnected() {
        NetworkInfo info = getEthernetNetworkInfo();
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public NetworkInfo getEthernetNetworkInfo() {
        ConnectivityManager cm = cm();
        if (cm == null) {
            return null;
        }
        Network network = ethernetNetwork();
        return network != null ? cm.getNetworkInfo(network) : cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
    }

    /** The link's properties; a static configuration is applied to the link, as the platform does. */
    public LinkProperties getEthernetLinkProperties() {
        Network network = ethernetNetwork();
        LinkProperties link = network == null ? null : cm().getLinkProperties(network);
        if (link == null || !isEthernetIpConfigurationStatic()) {
            return link;
        }
        StaticIpDetails details = getIpConfiguration().getStaticIpDetails();
        LinkProperties applied = new LinkProperties();
        applied.setInterfaceName(link.getInterfaceName());
        if (details.getIpAddr() != null) {
            applied.addLinkAddress(details.getIpAddr());
        }
        if (details.getGateway() != null) {
            applied.addRoute(new android.net.RouteInfo((android.net.IpPrefix) null, details.getGateway(), link.getInterfaceName()));
        }
        applied.setDnsServers(details.getDnsServers());
        return applied;
    }

    public boolean isEthernetInterfaceEnabled() {
        return Settings.Global.getInt(mContext.getContentResolver(), KEY_ETHERNET_ENABLED, 1) == 1;
    }

    public void enableEthernetInterface() throws android.os.RemoteException {
        setInterfaceEnabled(true);
    }

    public void disableEthernetInterface() throws android.os.RemoteException {
        setInterfaceEnabled(false);
    }

    private void setInterfaceEnabled(boolean enabled) {
        Settings.Global.putInt(mContext.getContentResolver(), KEY_ETHERNET_ENABLED, enabled ? 1 : 0);
        try {
            android.net.EthernetManager em = mContext.getSystemService(android.net.EthernetManager.class);
            if (em != null) {
                em.setEthernetEnabled(enabled);
            }
        } catch (RuntimeException | LinkageError e) {
            Log.w(TAG, "EthernetManager unavailable; kept the switch only", e);
        }
    }

    public boolean isEthernetIpConfigurationStatic() {
        return global(KEY_STATIC_IP) != null;
    }

    public IpConfigWrapper getIpConfiguration() {
        String ip = global(KEY_STATIC_IP);
        if (ip == null) {
            return new IpConfigWrapper(false, null);
        }
        List<InetAddress> dns = new ArrayList<>();
        String dnsList = global(KEY_STATIC_DNS);
        for (String s : dnsList == null ? new String[0] : dnsList.split(",")) {
            if (!s.isEmpty()) {
                dns.add(NetworkUtils.numericToInetAddress(s));
            }
        }
        String gw = global(KEY_STATIC_GATEWAY);
        int slash = ip.indexOf('/');
        return new IpConfigWrapper(true, new StaticIpDetails(NetworkUtils.numericToInetAddress(slash < 0 ? ip : ip.substring(0, slash)),
                slash < 0 ? 0 : Integer.parseInt(ip.substring(slash + 1)), gw == null ? null : NetworkUtils.numericToInetAddress(gw), dns));
    }

    /** Saves the static configuration for the Ethernet interface. */
    public void connectStatic(StaticIpDetails details) {
        if (details == null || details.getIpAddr() == null) {
            return;
        }
        StringBuilder dns = new StringBuilder();
        for (InetAddress a : details.getDnsServers()) {
            if (a == null) {
                continue;
            }
            if (dns.length() > 0) {
                dns.append(',');
            }
            dns.append(a.getHostAddress());
        }
        putGlobal(KEY_STATIC_IP, details.getIpAddr().getAddress().getHostAddress() + "/" + details.getPrefixLength());
        putGlobal(KEY_STATIC_GATEWAY, details.getGateway() == null ? null : details.getGateway().getHostAddress());
        putGlobal(KEY_STATIC_DNS, dns.toString());
    }

    /** Back to DHCP. */
    public void forgetStaticIpConfiguration() {
        putGlobal(KEY_STATIC_IP, null);
        putGlobal(KEY_STATIC_GATEWAY, null);
        putGlobal(KEY_STATIC_DNS, null);
    }
}
