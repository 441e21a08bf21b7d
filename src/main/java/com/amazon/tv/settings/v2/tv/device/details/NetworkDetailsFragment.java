/*
 * Shows the current network details as label/value rows in a pane: SSID, IP address, gateway,
 * subnet mask, DNS, Wi-Fi MAC and Ethernet MAC. On resume it refreshes once, then registers for
 * connectivity-change broadcasts, and each broadcast triggers another refresh until onPause
 * unregisters the receiver. A refresh clears the row container and starts an AsyncTask. The task's
 * background step builds a NetworkState snapshot from the active connection, and its completion
 * step adds one row per non-empty value. A refresh that arrives while a task is still running
 * cancels that task and starts a new one, which then fills the container.
 */
package com.amazon.tv.settings.v2.tv.device.details;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.EthernetSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.NetworkUtils;
import com.amazon.tv.sysappsinternal.WifiSettings;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Iterator;
import java.util.List;

import com.amazon.tv.UnhandledException;

public final class NetworkDetailsFragment extends Fragment {
    /**
     * Matches only the connectivity-change broadcast, which mConnectivityReceiver turns into a
     * refresh.
     */
    public static final IntentFilter CONNECTIVITTY_FILTER = new IntentFilter() {
        {
            addAction("android.net.conn.CONNECTIVITY_CHANGE");
        }
    };
    /**
     * Set once in the static block. It is false when isFos8OrLater() is true or DeviceInfo reports
     * no Ethernet support. It gates both reading eth0 and showing the Ethernet MAC row.
     */
    public static final boolean IS_ETHERNET_MAC_ADDRESS_VALUE_ACCESSIBLE;
    public static final String TAG = Utils.getSafeTag("NetworkDetailsFrag");
    /**
     * Active only between onResume and onPause. Each broadcast calls showNetworkInfo on the main
     * thread.
     */
    public final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            NetworkDetailsFragment.this.showNetworkInfo();
        }
    };
    public EthernetSettings mEthernetSettings;
    public String mLabelEthernetMacAddress;
    public String mLabelNetworkDns;
    public String mLabelNetworkGateway;
    public String mLabelNetworkIpAddress;
    public String mLabelNetworkSsid;
    public String mLabelNetworkSubnetMask;
    public String mLabelWiFiMacAddress;
    /**
     * Non-null while a refresh is running. showNetworkInfo cancels a running task before starting
     * a new one, and onPostExecute resets it.
     */
    public AsyncTask<Void, Void, NetworkState> mShowNetworkStateAsyncTask;
    public View mView;
    public WifiSettings mWifiSettings;

    /**
     * Snapshot of display strings, filled entirely by the constructor on the AsyncTask's
     * background thread. Every field starts from a default text ("unknown" or "not connected"), so
     * a missing piece shows that text instead of vanishing. The exception is ssid, which is set to
     * null on Ethernet so that no SSID row appears.
     */
    public final class NetworkState {
        public String dns;
        public String ethernetMac;
        public String gateway;
        public String ip;
        public String ssid;
        public String subnetMask;
        public String wifiMac;

        public NetworkState() {
            // If the fragment has detached by the time this runs, every field stays null.
            // onPostExecute then also sees no activity and adds nothing.
            if (NetworkDetailsFragment.this.getActivity() != null) {
                boolean ethernetConnected = false;
                boolean wifiConnected = false;
                ConnectivityManager cm = (ConnectivityManager) NetworkDetailsFragment.this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = cm.getActiveNetworkInfo();
                // Types 9 and 1 are ConnectivityManager's Ethernet and Wi-Fi constants. Only the
                // active network is examined and it has a single type, so at most one branch below
                // applies.
                if (network != null && network.getType() == 9 && network.isConnectedOrConnecting()) {
                    ethernetConnected = true;
                }
                if (network != null && network.getType() == 1 && network.isConnectedOrConnecting()) {
                    wifiConnected = true;
                }
                if (ethernetConnected) {
                    // A connected link starts from "unknown", so any value not found below still
                    // produces a row.
                    setDefaultText(NetworkDetailsFragment.this.getString(R.string.about_network_unknown));
                    LinkProperties linkProperties = NetworkDetailsFragment.this.mEthernetSettings.getEthernetLinkProperties();
                    if (linkProperties != null) {
                        // Cleared only when Ethernet link properties exist. If they are null, the
                        // SSID row still shows "unknown".
                        this.ssid = null;
                        collectNetworkInfo(linkProperties);
                    }
                    // Runs after collectNetworkInfo, so the MACs from the Wi-Fi service and
                    // getEthernetMacAddress replace the interface MACs read in setDefaultText.
                    initMacAddresses();
                } else if (wifiConnected) {
                    setDefaultText(NetworkDetailsFragment.this.getString(R.string.about_network_unknown));
                    if (NetworkDetailsFragment.this.getActivity() != null) {
                        WifiManager wifiManager = (WifiManager) NetworkDetailsFragment.this.getActivity().getSystemService(Context.WIFI_SERVICE);
                        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        WifiConfiguration currentNetwork = null;
                        // Linear search for the configured network whose id matches the current
                        // connection. If none matches, the SSID stays "unknown" and no IP,
                        // gateway, mask or DNS is collected.
                        Iterator<WifiConfiguration> iterator = configuredNetworks.iterator();
                        while (true) {
                            if (iterator.hasNext()) {
                                WifiConfiguration configuration = iterator.next();
                                if (configuration.networkId == wifiInfo.getNetworkId()) {
                                    currentNetwork = configuration;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (currentNetwork != null) {
                            if (currentNetwork.SSID != null) {
                                this.ssid = currentNetwork.SSID;
                                // Stored SSIDs can be wrapped in double quotes. They are stripped
                                // only when both ends are quotes and the length is at least 2, so
                                // "Home" in quotes becomes Home, while a lone quote character is
                                // left as it is.
                                if (this.ssid.length() >= 2 && this.ssid.charAt(0) == '\"' && this.ssid.charAt(this.ssid.length() - 1) == '\"') {
                                    this.ssid = this.ssid.substring(1, this.ssid.length() - 1);
                                }
                            }
                            collectNetworkInfo(NetworkDetailsFragment.this.mWifiSettings.geWifiLinkProperties());
                        }
                    }
                    initMacAddresses();
                } else {
                    // Neither Ethernet nor Wi-Fi is active, so every text field reads "not
                    // connected". The MAC fields are still overwritten from the interfaces inside
                    // setDefaultText.
                    setDefaultText(NetworkDetailsFragment.this.getString(R.string.about_network_not_connected));
                }
            }
        }

        /**
         * Fills all seven fields with the given text, then reads the wlan0 MAC and, when the
         * Ethernet MAC is accessible, the eth0 MAC from the network interfaces. A missing
         * interface keeps the default text. A SocketException is logged and skips any interface
         * read that had not yet happened, so a failure on wlan0 also leaves eth0 at the default.
         */
        public final void setDefaultText(String defaultText) {
            this.gateway = defaultText;
            this.subnetMask = defaultText;
            this.dns = defaultText;
            this.wifiMac = defaultText;
            this.ethernetMac = defaultText;
            this.ip = defaultText;
            this.ssid = defaultText;
            NetworkInterface wlan;
            try {
                wlan = NetworkInterface.getByName("wlan0");
                if (wlan != null) {
                    if (NetworkDetailsFragment.this.getActivity() != null) {
                        this.wifiMac = stringFromHexArray(wlan.getHardwareAddress());
                    }
                }
                if (NetworkDetailsFragment.IS_ETHERNET_MAC_ADDRESS_VALUE_ACCESSIBLE) {
                    NetworkInterface eth = NetworkInterface.getByName("eth0");
                    if (eth != null) {
                        if (NetworkDetailsFragment.this.getActivity() != null) {
                            this.ethernetMac = stringFromHexArray(eth.getHardwareAddress());
                        }
                    }
                }
            } catch (SocketException e) {
                Log.e(NetworkDetailsFragment.TAG, "Failed to fetch mac address", e);
            }
        }

        /**
         * Formats a hardware address as upper-case hex pairs joined by colons. Each byte appends
         * "XX:" and the final colon is cut, so {0x0A, 0xFF} becomes 0A:FF. A null array is logged
         * and yields the "unknown" text.
         */
        public final String stringFromHexArray(byte[] mac) {
            if (mac == null) {
                Log.wtf(NetworkDetailsFragment.TAG, "Got null array for hardware interface address!");
                return NetworkDetailsFragment.this.getString(R.string.about_network_unknown);
            }
            StringBuilder strBuilder = new StringBuilder(mac.length * 3);
            for (byte b : mac) {
                // %02X applied to a negative Byte prints its unsigned two-digit form, so -1
                // becomes FF.
                strBuilder.append(String.format("%02X:", new Object[]{Byte.valueOf(b)}));
            }
            return strBuilder.substring(0, strBuilder.length() - 1);
        }

        /**
         * Overwrites the Wi-Fi MAC with the one from the Wi-Fi service and the Ethernet MAC with
         * getEthernetMacAddress, both upper-cased. A null result keeps the earlier value. Each
         * read has its own catch passing errors to UnhandledException.onException, so one failure does not block
         * the other. An empty string from getEthernetMacAddress replaces the value, and addInfoRow
         * then drops that row.
         */
        public final void initMacAddresses() {
            if (NetworkDetailsFragment.this.getActivity() != null) {
                try {
                    String macstr = ((WifiManager) NetworkDetailsFragment.this.getActivity().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                    if (macstr != null) {
                        this.wifiMac = macstr.toUpperCase();
                    } else {
                        Log.i(NetworkDetailsFragment.TAG, "No Mac Address was fetched from WiFi service, showing default.");
                    }
                } catch (Throwable e) {
                    UnhandledException.onException(NetworkDetailsFragment.TAG, e);
                }
                try {
                    String ethernetMacAddress = getEthernetMacAddress();
                    if (ethernetMacAddress != null) {
                        this.ethernetMac = ethernetMacAddress.toUpperCase();
                    } else {
                        Log.i(NetworkDetailsFragment.TAG, "No Ethernet Mac Address was fetched, showing default.");
                    }
                } catch (Throwable e) {
                    UnhandledException.onException(NetworkDetailsFragment.TAG, e);
                }
            }
        }

        /**
         * Returns null when the Ethernet MAC is not accessible. Otherwise it returns eth0's MAC as
         * lower-case colon-joined hex, so {0x00, 0x1A} becomes 00:1a. It returns an empty string
         * when eth0 is absent, has no address or throws SocketException.
         */
        public static String getEthernetMacAddress() {
            if (!NetworkDetailsFragment.IS_ETHERNET_MAC_ADDRESS_VALUE_ACCESSIBLE) {
                return null;
            }
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName("eth0");
                if (networkInterface != null) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress == null || hardwareAddress.length == 0) {
                        Log.e(NetworkDetailsFragment.TAG, "NetworkInterface.getHardwareAddress() for eth0 did not return a MAC address");
                    } else {
                        // The capacity is only an initial size; the builder grows as pairs and
                        // colons are appended.
                        StringBuilder buf = new StringBuilder(hardwareAddress.length);
                        for (byte b : hardwareAddress) {
                            if (buf.length() > 0) {
                                buf.append(":");
                            }
                            buf.append(String.format("%02x", new Object[]{Byte.valueOf(b)}));
                        }
                        return buf.toString();
                    }
                }
            } catch (SocketException e) {
                Log.e(NetworkDetailsFragment.TAG, "getEthernetMacAddress() unable to get MAC address: SocketException exception ", e);
            }
            return "";
        }

        /**
         * Each IPv4 link address sets ip and a dotted subnet mask, and each IPv6 address flagged
         * IFA_F_PERMANENT sets ip and a hex mask. Later matches overwrite earlier ones, so the
         * last qualifying address in list order wins. After that, the first DNS server and the
         * gateway of the last default route are taken. Values not found keep their defaults, and a
         * null argument only logs an error.
         */
        public final void collectNetworkInfo(LinkProperties linkProperties) {
            if (linkProperties != null) {
                for (LinkAddress address : (List<LinkAddress>) (List) NetworkUtils.getAllLinkAddresses(linkProperties)) {
                    InetAddress addr = address.getAddress();
                    int addressFlags = address.getFlags();
                    String tag = NetworkDetailsFragment.TAG;
                    StringBuilder sb = new StringBuilder("Found address: ").append(addr.getHostAddress()).append(", type: ");
                    Log.d(tag, sb.append(addr instanceof Inet4Address ? "IPv4" : "IPv6").append(", prefix: ").append(address.getPrefixLength()).toString());
                    if (addr instanceof Inet4Address) {
                        this.ip = addr.getHostAddress();
                        // The prefix length becomes a netmask int and then dotted text; for
                        // example, a prefix of 24 gives 255.255.255.0.
                        this.subnetMask = NetworkUtils.intToInetAddress(NetworkUtils.getPrefixLengthToNetmask(address.getPrefixLength())).getHostAddress();
                        String ipv4Tag = NetworkDetailsFragment.TAG;
                        StringBuilder sb2 = new StringBuilder("Set IPv4 - IP: ");
                        Log.d(ipv4Tag, sb2.append(this.ip).append(", Subnet: ").append(this.subnetMask).toString());
                    } else if ((addr instanceof Inet6Address) && (addressFlags & OsConstants.IFA_F_PERMANENT) != 0) {
                        this.ip = addr.getHostAddress();
                        int prefixLength = address.getPrefixLength();
                        // Build the IPv6 netmask as eight colon-separated 16-bit hex groups
                        StringBuilder netmask = new StringBuilder();
                        // A prefix outside 0..128 leaves the mask as an empty string, which
                        // addInfoRow then skips.
                        if (prefixLength >= 0 && prefixLength <= 128) {
                            for (int group = 0; group < 8; group++) {
                                // Group g gets min(16, max(0, prefix − 16g)) one-bits from the
                                // top, masked to 16 bits. For prefix 56, groups 0–2 get 16 bits
                                // (ffff), group 3 gets 8 (ff00) and the rest get 0, giving
                                // ffff:ffff:ffff:ff00:0000:0000:0000:0000.
                                int groupMask = 0xffff & (0xffff << (16 - Math.min(16, Math.max(0, prefixLength - group * 16))));
                                if (group > 0) {
                                    netmask.append(":");
                                }
                                netmask.append(String.format("%04x", Integer.valueOf(groupMask)));
                            }
                        }
                        this.subnetMask = netmask.toString();
                        String ipv6Tag = NetworkDetailsFragment.TAG;
                        StringBuilder sb3 = new StringBuilder("Set IPv6 - IP: ");
                        Log.d(ipv6Tag, sb3.append(this.ip).append(", Subnet: ").append(this.subnetMask).toString());
                    }
                }
                // Only the first DNS server is shown.
                if (!(linkProperties.getDnsServers() == null || linkProperties.getDnsServers().isEmpty())) {
                    this.dns = linkProperties.getDnsServers().iterator().next().getHostAddress();
                }
                for (RouteInfo route : linkProperties.getRoutes()) {
                    if (route.isDefaultRoute()) {
                        // Every default route overwrites the gateway, so the last one in iteration
                        // order is shown.
                        this.gateway = route.getGateway().getHostAddress();
                        Log.d(NetworkDetailsFragment.TAG, "Set gateway: " + this.gateway);
                    }
                }
                return;
            }
            Log.e(NetworkDetailsFragment.TAG, "LinkProperties is null, which should never happen");
        }
    }

    static {
        boolean accessible = true;
        if (com.amazon.tv.settings.v2.Utils.isFos8OrLater() || !DeviceInfo.getInstance().hasEthernetSupport()) {
            accessible = false;
        }
        IS_ETHERNET_MAC_ADDRESS_VALUE_ACCESSIBLE = accessible;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both settings objects come from the factory's "defaultImpl". NetworkState reads Ethernet
        // and Wi-Fi link properties through them, so they must exist before the first refresh in
        // onResume.
        FireTvSysappsLibFactory instance = FireTvSysappsLibFactory.getInstance("defaultImpl");
        this.mEthernetSettings = instance.createEthernetSettings(getActivity());
        this.mWifiSettings = instance.createWifiSettings(getActivity());
        Resources resources = getResources();
        // Labels are resolved once here. addInfoRow drops any row whose label is null.
        this.mLabelNetworkSsid = resources.getString(R.string.about_network_ssid);
        this.mLabelNetworkIpAddress = resources.getString(R.string.about_network_ip_address);
        this.mLabelNetworkGateway = resources.getString(R.string.about_network_gateway);
        this.mLabelNetworkSubnetMask = resources.getString(R.string.about_network_subnet_mask);
        this.mLabelNetworkDns = resources.getString(R.string.about_network_dns);
        this.mLabelEthernetMacAddress = resources.getString(R.string.about_ethernet_mac_address);
        this.mLabelWiFiMacAddress = resources.getString(R.string.about_wifi_mac_address);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mView = inflater.inflate(R.layout.network_details_pane, container, false);
        return this.mView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Android throws IllegalArgumentException when a
        // receiver that is not registered is unregistered.
        getActivity().unregisterReceiver(this.mConnectivityReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Shows the current state first, then listens for changes.
        showNetworkInfo();
        getActivity().registerReceiver(this.mConnectivityReceiver, CONNECTIVITTY_FILTER);
    }

    public final void showNetworkInfo() {
        // Cleared at once so that stale rows disappear while the new snapshot is being built.
        final LinearLayout container = (LinearLayout) this.mView.findViewById(R.id.about_info_container);
        container.removeAllViews();
        if (this.mShowNetworkStateAsyncTask != null) {
            this.mShowNetworkStateAsyncTask.cancel(false);
            this.mShowNetworkStateAsyncTask = null;
        }
        if (this.mShowNetworkStateAsyncTask == null) {
            this.mShowNetworkStateAsyncTask = new AsyncTask<Void, Void, NetworkState>() {
                @Override
                public final void onPostExecute(NetworkState state) {
                    // Reset before anything else so that the next refresh can start a new task
                    // even if the fragment has detached.
                    NetworkDetailsFragment.this.mShowNetworkStateAsyncTask = null;
                    if (NetworkDetailsFragment.this.getActivity() != null) {
                        // ssid is null only on Ethernet, which drops the SSID row. Other null or
                        // empty values are filtered out by addInfoRow.
                        if (state.ssid != null) {
                            NetworkDetailsFragment.addInfoRow(NetworkDetailsFragment.this, container, NetworkDetailsFragment.this.mLabelNetworkSsid, state.ssid);
                        }
                        NetworkDetailsFragment.addInfoRow(NetworkDetailsFragment.this, container, NetworkDetailsFragment.this.mLabelNetworkIpAddress, state.ip);
                        NetworkDetailsFragment.addInfoRow(NetworkDetailsFragment.this, container, NetworkDetailsFragment.this.mLabelNetworkGateway, state.gateway);
                        NetworkDetailsFragment.addInfoRow(NetworkDetailsFragment.this, container, NetworkDetailsFragment.this.mLabelNetworkSubnetMask, state.subnetMask);
                        NetworkDetailsFragment.addInfoRow(NetworkDetailsFragment.this, container, NetworkDetailsFragment.this.mLabelNetworkDns, state.dns);
                        NetworkDetailsFragment.addInfoRow(NetworkDetailsFragment.this, container, NetworkDetailsFragment.this.mLabelWiFiMacAddress, state.wifiMac);
                        // Uses the same gate as the MAC reads, so the Ethernet MAC row never
                        // appears when that MAC was not read.
                        if (NetworkDetailsFragment.IS_ETHERNET_MAC_ADDRESS_VALUE_ACCESSIBLE) {
                            NetworkDetailsFragment.addInfoRow(NetworkDetailsFragment.this, container, NetworkDetailsFragment.this.mLabelEthernetMacAddress, state.ethernetMac);
                        }
                    }
                }

                @Override
                public final NetworkState doInBackground(Void... voids) {
                    // All system and interface queries run in the NetworkState constructor, which
                    // keeps them off the main thread.
                    return new NetworkState();
                }
            };
            this.mShowNetworkStateAsyncTask.execute(new Void[0]);
        }
    }

    /**
     * Inflates one key/value row and appends it to the layout. It logs and adds nothing when the
     * label is null or the value is null or empty. The key view is optional, but the value view is
     * used without a null check.
     */
    public static void addInfoRow(NetworkDetailsFragment fragment, LinearLayout layout, String label, String value) {
        if ((label == null) || (TextUtils.isEmpty(value))) {
            String str = "Returning null for (label : " + label + "\tvalue : " + value;
            Log.i(TAG, str);
            return;
        }
        View rowView = fragment.getActivity().getLayoutInflater().inflate(R.layout.about_details_pane_single_line, null);

        TextView keyView = (TextView) rowView.findViewById(R.id.about_info_key);
        if (keyView != null)
        {
            keyView.setText(label);
            keyView.setVisibility(View.VISIBLE);
        }
        TextView valueView = (TextView) rowView.findViewById(R.id.about_info_value);

        valueView.setSelected(true);
        valueView.setSingleLine(true);
        valueView.setText(value);

        valueView.setVisibility(value == null ? View.GONE : View.VISIBLE);

        layout.addView(rowView);

    }
}
