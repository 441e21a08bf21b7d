/*
 * Models one Wi-Fi network entry for the settings screens. An entry is built from a saved
 * WifiConfiguration (optionally with the live WifiInfo of the current connection) or from a scan
 * result, and is passed between components as a Parcelable. The scan-result constructor and
 * update() keep signal, BSSID, security and PSK type current as scans arrive, while mDetailedState
 * is set from outside and read by isConnected(). compareTo() decides both equality and list order.
 * Two entries match only when SSID (ignoring case), BSSID, security, PSK type, kind and network ID
 * all agree. Otherwise in-range entries sort first, then valid network IDs, then stronger signal,
 * then SSID.
 */
package com.amazon.tv.settings.v2.tv.network.wifi;

import amazon.speech.simclient.event.UnboxedEnums;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.work.WifiAccessPointTypeNames;

import com.amazon.tv.settings.core.WifiScanResult;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.wifi.BuellerAccessPoint;
import com.amazon.tv.sysappsinternal.NetworkUtils;
import com.amazon.weblab.mobile.repository.UnboxedEnumHelpers;

public final class WifiAccessPoint implements Comparable<WifiAccessPoint>, Parcelable {
    public static final String TAG = Utils.getSafeTag("WifiAccessPoint");
    public static final Parcelable.Creator<WifiAccessPoint> CREATOR = new Parcelable.Creator<WifiAccessPoint>() {
        @Override
        public WifiAccessPoint createFromParcel(Parcel source) {
            return new WifiAccessPoint(source);
        }

        @Override
        public WifiAccessPoint[] newArray(int size) {
            return new WifiAccessPoint[size];
        }
    };
    /**
     * Taken from the global SettingsApplication instance, so every constructor, including parcel
     * restore, needs that instance to exist already.
     */
    public final Context mContext;
    public String mSSID;
    public String mBSSID;
    public WifiSecurity mSecurity;
    public int mNetworkId;
    public WifiConfiguration mWifiConfiguration;
    public BuellerAccessPoint mBuellerAccessPoint;
    /**
     * Integer.MIN_VALUE means no signal reading; isOutOfRange, getSignalLevel and compareTo all
     * test for that value.
     */
    public int mRSSI;
    public NetworkInfo.DetailedState mDetailedState;
    public int mPSKType;

    // 1 for a configured network, 2 for one built from a scan result
    public final int mTYPE;

    public WifiAccessPoint(WifiConfiguration config, WifiInfo wifiInfo) {
        // Each constructor first sets an invalid network ID, a MIN_VALUE RSSI and PSK type 1, and
        // the source may then overwrite them; the scan-result constructor leaves the network ID
        // invalid.
        this.mNetworkId = NetworkUtils.getInvalidWifiNetworkId();
        this.mRSSI = Integer.MIN_VALUE;
        this.mPSKType = 1;
        this.mContext = SettingsApplication.sInstance.getApplicationContext();
        // A null SSID becomes "" so compareTo, hashCode and update never dereference null; a
        // non-null one goes through removeDoubleQuotes.
        this.mSSID = wifiInfo.getSSID() == null ? "" : com.amazon.tv.settings.v2.Utils.removeDoubleQuotes(wifiInfo.getSSID());
        this.mBSSID = wifiInfo.getBSSID() != null ? wifiInfo.getBSSID() : "";
        this.mSecurity = WifiSecurity.getSecurity(mContext, config);
        int rssi = wifiInfo.getRssi();
        if (this.mRSSI != rssi) {
            this.mRSSI = rssi;
        }
        this.mNetworkId = wifiInfo.getNetworkId();
        this.mWifiConfiguration = config;
        this.mTYPE = 1;
    }

    public WifiAccessPoint(WifiConfiguration config) {
        this.mNetworkId = NetworkUtils.getInvalidWifiNetworkId();
        this.mRSSI = Integer.MIN_VALUE;
        this.mPSKType = 1;
        this.mContext = SettingsApplication.sInstance.getApplicationContext();
        this.mSSID = config.SSID == null ? "" : com.amazon.tv.settings.v2.Utils.removeDoubleQuotes(config.SSID);
        this.mBSSID = config.BSSID != null ? config.BSSID : "";
        this.mSecurity = WifiSecurity.getSecurity(mContext, config);
        this.mNetworkId = config.networkId;
        this.mWifiConfiguration = config;
        this.mTYPE = 1;
    }

    /**
     * Scan entries get no mWifiConfiguration here; getWifiConfiguration() takes the configuration
     * from the BuellerAccessPoint built from the same result.
     */
    public WifiAccessPoint(WifiScanResult result) {
        this.mNetworkId = NetworkUtils.getInvalidWifiNetworkId();
        this.mRSSI = Integer.MIN_VALUE;
        this.mPSKType = 1;
        this.mContext = SettingsApplication.sInstance.getApplicationContext();
        this.mSSID = result.SSID == null ? "" : result.SSID;
        this.mBSSID = result.BSSID != null ? result.BSSID : "";
        this.mSecurity = WifiSecurity.getSecurity(mContext, result);
        this.mRSSI = result.level;
        this.mPSKType = UnboxedEnumHelpers.getPSKType(result);
        this.mBuellerAccessPoint = new BuellerAccessPoint(result);
        this.mTYPE = 2;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to either method
     * must be matched in the other.
     */
    public WifiAccessPoint(Parcel in) {
        this.mNetworkId = NetworkUtils.getInvalidWifiNetworkId();
        this.mRSSI = Integer.MIN_VALUE;
        this.mPSKType = 1;
        this.mContext = SettingsApplication.sInstance.getApplicationContext();
        String ssid = in.readString();
        this.mSSID = ssid != null ? ssid : "";
        String bssid = in.readString();
        this.mBSSID = bssid != null ? bssid : "";
        // Security travels as its ordinal, so reordering the WifiSecurity constants changes what a
        // parcel decodes to.
        this.mSecurity = WifiSecurity.values()[in.readInt()];
        this.mNetworkId = in.readInt();
        this.mWifiConfiguration = in.readParcelable(WifiConfiguration.class.getClassLoader());
        this.mRSSI = in.readInt();
        int readInt = in.readInt();
        // -1 is the marker for PSK type 0; any other value indexes UnboxedEnums.values(4).
        this.mPSKType = readInt == -1 ? 0 : UnboxedEnums.values(4)[readInt];
        this.mBuellerAccessPoint = in.readParcelable(BuellerAccessPoint.class.getClassLoader());
        readInt = in.readInt();
        // -1 is the marker for a null detailed state.
        this.mDetailedState = readInt == -1 ? null : NetworkInfo.DetailedState.values()[readInt];
        this.mTYPE = UnboxedEnums.values(2)[in.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mSSID);
        dest.writeString(this.mBSSID);
        dest.writeInt(this.mSecurity.ordinal());
        dest.writeInt(this.mNetworkId);
        dest.writeParcelable(this.mWifiConfiguration, flags);
        dest.writeInt(this.mRSSI);
        // PSK type 0 is written as -1 instead of being passed to UnboxedEnums.ordinal, and the
        // reader maps -1 back to 0.
        dest.writeInt(this.mPSKType == 0 ? -1 : UnboxedEnums.ordinal(this.mPSKType));
        dest.writeParcelable(this.mBuellerAccessPoint, flags);
        dest.writeInt(this.mDetailedState != null ? this.mDetailedState.ordinal() : -1);
        dest.writeInt(UnboxedEnums.ordinal(this.mTYPE));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Equality goes through compareTo, so it depends only on the six identity fields; RSSI and
        // detailed state play no part.
        return other instanceof WifiAccessPoint ? compareTo((WifiAccessPoint) other) == 0 : false;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that compareTo tests, seeded with 527 (17 × 31), in the usual
        // 31-multiplier pattern.
        return ((((((((((ssidHash(this.mSSID) + 527) * 31) + this.mBSSID.hashCode()) * 31) + this.mSecurity.hashCode()) * 31) + UnboxedEnums.ordinal(this.mPSKType)) * 31) + UnboxedEnums.ordinal(this.mTYPE)) * 31) + this.mNetworkId;
    }

    private static int ssidHash(String ssid) {
        int h = 0;
        for (int i = 0; i < ssid.length(); i++) {
            // Each char is upper-cased and then lower-cased, the same folding that
            // compareToIgnoreCase applies, so SSIDs that compare equal ignoring case also hash
            // alike.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(ssid.charAt(i)));
        }
        return h;
    }

    @Override
    public int compareTo(WifiAccessPoint other) {
        if (other == null) {
            return 1;
        }
        // Kept aside because it also serves as the last tie-breaker below.
        int ssidComparison = this.mSSID.compareToIgnoreCase(other.mSSID);
        boolean isEqualSSID = ssidComparison == 0;
        boolean isEqualBSSID = this.mBSSID.compareTo(other.mBSSID) == 0;
        boolean isEqualSecurity = this.mSecurity.compareTo(other.mSecurity) == 0;
        boolean isEqualPskType = UnboxedEnums.compareTo(this.mPSKType, other.mPSKType) == 0;
        boolean isEqualWifiType = UnboxedEnums.compareTo(this.mTYPE, other.mTYPE) == 0;
        boolean isEqualNetworkId = this.mNetworkId == other.mNetworkId;
        if (isEqualSSID && isEqualBSSID && isEqualSecurity && isEqualPskType && isEqualWifiType && isEqualNetworkId) {
            return 0;
        }
        // An entry with any reading sorts before one with none; for example, -70 against MIN_VALUE
        // returns -1.
        if (this.mRSSI != Integer.MIN_VALUE && other.mRSSI == Integer.MIN_VALUE) {
            return -1;
        }
        if (this.mRSSI == Integer.MIN_VALUE && other.mRSSI != Integer.MIN_VALUE) {
            return 1;
        }
        // When both entries are in range or both are out of range, a valid network ID sorts ahead
        // of an invalid one.
        if (NetworkUtils.isValidWifiNetworkId(this.mNetworkId) && !NetworkUtils.isValidWifiNetworkId(other.mNetworkId)) {
            return -1;
        }
        if (!NetworkUtils.isValidWifiNetworkId(this.mNetworkId) && NetworkUtils.isValidWifiNetworkId(other.mNetworkId)) {
            return 1;
        }
        // Arguments are swapped so that the stronger signal sorts first: with this at -50 and
        // other at -80, the weaker other yields a negative result. Equal levels fall back to
        // case-insensitive SSID order.
        int difference = WifiManager.compareSignalLevel(other.mRSSI, this.mRSSI);
        return difference != 0 ? difference : ssidComparison;
    }

    public int getSignalLevel() {
        // Maps the RSSI to one of 5 levels (0–4) and returns -1 when there is no reading.
        return this.mRSSI == Integer.MIN_VALUE ? -1 : WifiManager.calculateSignalLevel(this.mRSSI, 5);
    }

    public final boolean isConnected() {
        // IDLE counts as connected as well as CONNECTED.
        return NetworkInfo.DetailedState.CONNECTED == this.mDetailedState || NetworkInfo.DetailedState.IDLE == this.mDetailedState;
    }

    /** No signal reading: a saved network that no scan has seen. */
    public boolean isOutOfRange() {
        return this.mRSSI == Integer.MIN_VALUE;
    }

    public boolean isConfigured() {
        return this.mTYPE == 1;
    }

    public WifiConfiguration getWifiConfiguration() {
        // When a BuellerAccessPoint is present, its configuration wins over mWifiConfiguration.
        return this.mBuellerAccessPoint != null ? this.mBuellerAccessPoint.mWifiConfig : this.mWifiConfiguration;
    }

    @Override
    public String toString() {
        return String.format("SSID: %s | BSSID: %s | Security: %s | PSKType: %s | NetworkId: %d | RSSI: %d | Type: %s", new Object[]{this.mSSID, this.mBSSID, this.mSecurity.name(), UnboxedEnumHelpers.pskTypeName(this.mPSKType), Integer.valueOf(this.mNetworkId), Integer.valueOf(this.mRSSI), WifiAccessPointTypeNames.name(this.mTYPE)});
    }

    public final void update(WifiScanResult scanResult) {
        // Case-sensitive match on the raw scan SSID, unlike compareTo. A mismatch or a null scan
        // SSID changes nothing and is only logged.
        if (this.mSSID.equals(scanResult.SSID)) {
            WifiSecurity security = WifiSecurity.getSecurity(mContext, scanResult);
            if (this.mSecurity != security) {
                Log.i(TAG, "Update: Security type changed for SSID: " + this.mSSID + " from " + this.mSecurity + " to " + security);
                this.mSecurity = security;
            }
            // RSSI only rises: a scan at -80 leaves a stored -60 alone, so the strongest reading
            // seen for this SSID is kept. BSSID and PSK type, by contrast, always take the latest
            // scan's values.
            if (WifiManager.compareSignalLevel(scanResult.level, this.mRSSI) > 0) {
                this.mRSSI = scanResult.level;
            }
            this.mBSSID = scanResult.BSSID != null ? scanResult.BSSID : "";
            this.mPSKType = UnboxedEnumHelpers.getPSKType(scanResult);
            return;
        }
        Log.w(TAG, "Update: Mismatched SSID: " + this.mSSID + " ScanResult SSID: " + scanResult.SSID + " " + scanResult);
    }
}
