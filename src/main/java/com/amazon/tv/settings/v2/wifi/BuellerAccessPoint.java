/*
 * Models one Wi-Fi network for the settings screens and turns it into an Android
 * WifiConfiguration. Each constructor sets the name, fills a TreeMap of security flags (all false
 * from makeBlankSecurityMap, then set from a scan's capability string or a chosen security code)
 * and passes it to buildWifiConfig, which picks mSecurityType and fills the config's bit sets.
 * setPassword and setStatic then edit that mWifiConfig, so they must run after it is built; a
 * later rebuild replaces it and drops those edits. Instances sort strongest-signal first and
 * travel between components as a Parcel.
 */
package com.amazon.tv.settings.v2.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.tv.settings.core.WifiScanResult;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.WifiConfigurationHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.TreeMap;

public final class BuellerAccessPoint implements Comparable, Parcelable {

    private static final String TAG = Utils.getSafeTag("BuellerAccessPoint");
    public static final String CAP_TKIP = android.net.wifi.WifiConfiguration.GroupCipher.strings[
            WifiConfiguration.GroupCipher.TKIP];
    public static final String CAP_CCMP = android.net.wifi.WifiConfiguration.GroupCipher.strings[
            WifiConfiguration.GroupCipher.CCMP];

    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<BuellerAccessPoint> CREATOR =
            new Parcelable.Creator<BuellerAccessPoint>() {
                @Override // android.os.Parcelable.Creator
                public final BuellerAccessPoint createFromParcel(Parcel parcel) {
                    return new BuellerAccessPoint(parcel);
                }

                @Override // android.os.Parcelable.Creator
                public final BuellerAccessPoint[] newArray(int i) {
                    return new BuellerAccessPoint[i];
                }
            };

    /**
     * Created fresh in every constructor, including the Parcel one, because it is never written to
     * the Parcel.
     */
    public final WifiConfigurationHelper mWifiConfigurationHelper;
    public final String mName;
    public boolean mSecure;
    /**
     * Bar level 0 to 3 from a scan result; stays 0 for networks built from a name or SSID.
     */
    public int mSignal;
    public String mMACAddress;
    public int mSecurityType;
    public WifiConfiguration mWifiConfig;

    /**
     * Open network: no flag is set, so buildWifiConfig takes its open branch, and mMACAddress
     * stays null.
     */
    public BuellerAccessPoint(String name) {
        mWifiConfigurationHelper = FireTvSysappsLibFactory.getInstance("defaultImpl")
                        .createWifiConfigurationHelper();
        mName = name;
        buildWifiConfig(makeBlankSecurityMap());
    }

    /**
     * Security codes here are 0 WEP, 3 WPA/WPA2 and 4 SAE; any other code leaves every flag false
     * and yields an open config. The password is applied only after the config exists.
     */
    public BuellerAccessPoint(String ssid, int securityType, String password) {
        mWifiConfigurationHelper = FireTvSysappsLibFactory.getInstance("defaultImpl")
                        .createWifiConfigurationHelper();
        mName = ssid;
        TreeMap<String, Boolean> result = makeBlankSecurityMap();
        switch (securityType) {
            case 0: // WEP
                result.put("WEP", Boolean.TRUE);
                break;

            case 3: // WPA/WPA2
                result.put("WPA-PSK", Boolean.TRUE);
                result.put("WPA2-PSK", Boolean.TRUE);
                result.put(CAP_TKIP, Boolean.TRUE);
                result.put(CAP_CCMP, Boolean.TRUE);
                break;
            case 4: // WPA3_PERSONAL_SAE
                // Without device SAE support only CCMP is flagged, so buildWifiConfig finds no
                // WEP, SAE or WPA flag and builds an open config.
                result.put(CAP_CCMP, Boolean.TRUE);
                if (Utils.isWpa3SaeSupported(SettingsApplication.sInstance
                        .getApplicationContext())) {
                    result.put("SAE", Boolean.TRUE);
                    result.put(
                            android.net.wifi.WifiConfiguration.GroupCipher.strings[
                                    WifiConfiguration.GroupCipher.GCMP_256],
                            Boolean.TRUE);
                }
                break;

            default:
                break;
        }
        buildWifiConfig(result);
        setPassword(password);
    }

    /**
     * Orders by mSignal descending, then by name, so a sorted list shows the strongest networks
     * first; e.g. this at signal 3 against another at 1 returns -1. Any other type throws
     * ClassCastException.
     */
    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        BuellerAccessPoint buellerAccessPoint = (BuellerAccessPoint) obj;
        int otherSignal = buellerAccessPoint.mSignal;
        int signal = this.mSignal;
        if (signal > otherSignal) {
            return -1;
        }
        return signal < otherSignal ? 1 : this.mName.compareTo(buellerAccessPoint.mName);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof BuellerAccessPoint)) {
            return false;
        }
        BuellerAccessPoint buellerAccessPoint = (BuellerAccessPoint) obj;
        // True when the other's name equals this name or equals this MAC address; signal and
        // security are ignored.
        return buellerAccessPoint.mName.equals(this.mName) || buellerAccessPoint.mName.equals(
                this.mMACAddress);
    }

    /**
     * Stores the secret in the form WifiConfiguration expects for mSecurityType; password must be
     * non-null, since length and matches would throw. Codes outside 0 to 4 leave the config
     * unchanged.
     */
    public final void setPassword(String password) {
        int length;
        int securityType = this.mSecurityType;
        if (securityType != 0) {
            if (securityType != 1 && securityType != 2 && securityType != 3 && securityType != 4) {
                return;
            }
            // Exactly 64 hex digits is taken as a raw PSK and stored unquoted; anything else, e.g.
            // secret123, is a passphrase stored wrapped in double quotes.
            if (password.matches("[0-9a-fA-F]{64}")) {
                this.mWifiConfig.preSharedKey = password;
                return;
            } else {
                this.mWifiConfig.preSharedKey = String.format("\"%s\"", password);
                return;
            }
        }
        length = password.length();
        // WEP keys of hex length 10, 26 or 58 are stored unquoted
        if (!((length == 10 || length == 26 || length == 58) && password.matches("[0-9a-fA-F]*"))) {
            // Any other WEP key, such as a 5-character text key, is quoted; slot 0 matches the
            // wepTxKeyIndex 0 set in buildWifiConfig.
            this.mWifiConfig.wepKeys[0] = String.format("\"%s\"", password);
            return;
        }
        this.mWifiConfig.wepKeys[0] = password;
    }

    /**
     * Writes a static IP setup into mWifiConfig through the helper. The primary DNS server is
     * required and goes first; the secondary is appended only when non-null, so the list holds one
     * or two entries.
     */
    public final void setStatic(InetAddress ipAddress, int prefixLength, InetAddress gateway,
            InetAddress primaryDns, InetAddress secondaryDns) {
        if (primaryDns == null) {
            throw new IllegalArgumentException("Primary DNS server cannot be null");
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(primaryDns);
        if (secondaryDns != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Adding secondary DNS server to configuration: ");
            sb.append(secondaryDns);
            Log.d(Utils.TAG, sb.toString());
            arrayList.add(secondaryDns);
        }
        this.mWifiConfigurationHelper.setStaticIpConfiguration(
                FireTvSysappsLibFactory.getInstance("defaultImpl").createStaticIpDetails(
                        ipAddress, prefixLength, gateway, new ArrayList(arrayList)), this.mWifiConfig);
    }

    /**
     * BSSID becomes mMACAddress, and each security key found anywhere in the capabilities string
     * is flagged. For [WPA2-PSK-CCMP][ESS], WPA2-PSK and CCMP match but WPA-PSK does not, giving
     * mSecurityType 2 and mSecure true.
     */
    public BuellerAccessPoint(WifiScanResult wifiScanResult) {
        this.mWifiConfigurationHelper = FireTvSysappsLibFactory.getInstance("defaultImpl")
                        .createWifiConfigurationHelper();
        this.mMACAddress = wifiScanResult.BSSID;
        this.mName = wifiScanResult.SSID;
        // Buckets the raw scan level into 4 levels, 0 to 3.
        int calculateSignalLevel = WifiManager.calculateSignalLevel(wifiScanResult.level, 4);
        this.mSignal = calculateSignalLevel;
        TreeMap<String, Boolean> securityMap = makeBlankSecurityMap();
        for (String capability : securityMap.keySet()) {
            if (wifiScanResult.capabilities.contains(capability)) {
                securityMap.put(capability, Boolean.TRUE);
                this.mSecure = true;
            }
        }
        buildWifiConfig(securityMap);
    }

    /**
     * Returns a new map with every flag false. The WEP, WPA-PSK, WPA2-PSK, TKIP and CCMP keys are
     * always present, so buildWifiConfig unboxes them directly; SAE and GCMP_256 exist only with
     * device SAE support, hence the null check on SAE.
     */
    public static TreeMap<String, Boolean> makeBlankSecurityMap() {
        TreeMap<String, Boolean> securityMap = new TreeMap<>();
        Boolean bool = Boolean.FALSE;
        securityMap.put("WEP", bool);
        securityMap.put("WPA-PSK", bool);
        securityMap.put("WPA2-PSK", bool);
        securityMap.put(CAP_TKIP, bool);
        securityMap.put(CAP_CCMP, bool);
        if (Utils.isWpa3SaeSupported(SettingsApplication.sInstance.getApplicationContext())) {
            securityMap.put("SAE", bool);
            securityMap.put(android.net.wifi.WifiConfiguration.GroupCipher.strings[
                    WifiConfiguration.GroupCipher.GCMP_256], bool);
        }
        return securityMap;
    }

    /**
     * Replaces mWifiConfig with a new object, dropping any earlier password or static IP. Flags
     * are tested in the order WEP, SAE, WPA/WPA2, then open, so a network flagging both SAE and
     * WPA2-PSK becomes SAE.
     */
    public final void buildWifiConfig(TreeMap<String, Boolean> securityMap) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        this.mWifiConfig = wifiConfiguration;
        // A plain-text SSID must be in double quotes.
        wifiConfiguration.SSID = "\"" + this.mName + "\"";
        this.mWifiConfig.status = WifiConfiguration.Status.ENABLED;
        if (securityMap.get("WEP").booleanValue()) {
            this.mSecurityType = 0;
            // KeyMgmt NONE with OPEN and SHARED auth and both WEP group ciphers.
            this.mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            this.mWifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            this.mWifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            this.mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            this.mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            this.mWifiConfig.wepTxKeyIndex = 0;
        } else if (securityMap.get("SAE") != null && securityMap.get("SAE").booleanValue()) {
            this.mSecurityType = 4;
            // KeyMgmt SAE on RSN, with CCMP and GCMP_256 as group and pairwise ciphers.
            this.mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.SAE);
            this.mWifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            this.mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            this.mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.GCMP_256);
            this.mWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            this.mWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.GCMP_256);
            this.mWifiConfig.setSecurityParams(WifiConfiguration.SECURITY_TYPE_SAE);
        } else if (securityMap.get("WPA-PSK").booleanValue() || securityMap.get("WPA2-PSK").booleanValue()) {
            // WPA-PSK alone gives code 1 on WPA; WPA2-PSK gives 2 on RSN, or 3 on both protocols
            // when WPA-PSK is also flagged.
            if (!securityMap.get("WPA2-PSK").booleanValue()) {
                this.mSecurityType = 1;
                this.mWifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            } else {
                if (securityMap.get("WPA-PSK").booleanValue()) {
                    this.mSecurityType = 3;
                    this.mWifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                } else {
                    this.mSecurityType = 2;
                }
                this.mWifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            }
            // All three codes use KeyMgmt WPA_PSK; pairwise ciphers follow the TKIP and CCMP
            // flags.
            this.mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            if (securityMap.get(CAP_TKIP).booleanValue()) {
                this.mWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            }
            if (securityMap.get(CAP_CCMP).booleanValue()) {
                this.mWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            }
        } else {
            // KeyMgmt NONE with OPEN auth; mSecurityType -1, no security, which setPassword
            // leaves unchanged.
            this.mSecurityType = -1;
            this.mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            this.mWifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        }
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.mMACAddress);
        parcel.writeString(this.mName);
        parcel.writeInt(this.mSignal);
        parcel.writeByte(this.mSecure ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.mSecurityType);
        parcel.writeParcelable(this.mWifiConfig, i);
    }

    /**
     * mWifiConfig comes from the Parcel rather than buildWifiConfig, so a password or static IP
     * set before parcelling survives.
     */
    public BuellerAccessPoint(Parcel parcel) {
        this.mWifiConfigurationHelper = FireTvSysappsLibFactory.getInstance("defaultImpl")
                        .createWifiConfigurationHelper();
        this.mMACAddress = parcel.readString();
        this.mName = parcel.readString();
        this.mSignal = parcel.readInt();
        this.mSecure = parcel.readByte() != 0;
        this.mSecurityType = parcel.readInt();
        this.mWifiConfig = (WifiConfiguration) parcel.readParcelable(
                WifiConfiguration.class.getClassLoader());
    }
}
