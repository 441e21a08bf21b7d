// Stand-in for com.amazon.tv.sysappsinternal.EthernetSettings (platform sysapps library, absent here):
// the Ethernet link from ConnectivityManager; the interface switch in Settings.Global and the static IP
// configuration in SharedPreferences, so what the app sets reads back.
package com.amazon.tv.sysappsinternal;

import android.content.Context;
import android.content.SharedPreferences;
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
    private static final String PREFS = "sysapps_ethernet_settings";
    public static final String KEY_ETHERNET_ENABLED = "ethernet_interface_enabled";

    private final Context mContext;

    public EthernetSettings(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private ConnectivityManager cm() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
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

    public LinkProperties getEthernetLinkProperties() {
        Network network = ethernetNetwork();
        return network == null ? null : cm().getLinkProperties(network);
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
        return prefs().getBoolean("static", false);
    }

    public IpConfigWrapper getIpConfiguration() {
        SharedPreferences p = prefs();
        if (!p.getBoolean("static", false)) {
            return new IpConfigWrapper(false, null);
        }
        List<InetAddress> dns = new ArrayList<>();
        for (String s : p.getString("dns", "").split(",")) {
            if (!s.isEmpty()) {
                dns.add(NetworkUtils.numericToInetAddress(s));
            }
        }
        String ip = p.getString("ip", null);
        String gw = p.getString("gateway", null);
        return new IpConfigWrapper(true, new StaticIpDetails(ip == null ? null : NetworkUtils.numericToInetAddress(ip),
                p.getInt("prefix", 0), gw == null ? null : NetworkUtils.numericToInetAddress(gw), dns));
    }

    /** Saves the static configuration for the Ethernet interface. */
    public void connectStatic(StaticIpDetails details) {
        if (details == null) {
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
        prefs().edit().putBoolean("static", true)
                .putString("ip", details.getIpAddr() == null ? null : details.getIpAddr().getAddress().getHostAddress())
                .putInt("prefix", details.getPrefixLength())
                .putString("gateway", details.getGateway() == null ? null : details.getGateway().getHostAddress())
                .putString("dns", dns.toString()).apply();
    }

    /** Back to DHCP. */
    public void forgetStaticIpConfiguration() {
        prefs().edit().clear().apply();
    }
}
