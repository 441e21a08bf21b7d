/*
 * Parcelable value holding one Wi-Fi scan entry: SSID, BSSID, capability string and signal level.
 */
package com.amazon.tv.settings.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class WifiScanResult implements Parcelable {
    public static final Parcelable.Creator<WifiScanResult> CREATOR = new Parcelable.Creator() {
        public final Object[] newArray(int size) {
            return new WifiScanResult[size];
        }

        public final Object createFromParcel(Parcel parcel) {
            // Reads in the order writeToParcel writes: SSID, BSSID, capabilities, then level.
            // Changing one order without the other silently swaps the SSID and BSSID fields.
            return new WifiScanResult(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt());
        }
    };
    public final String BSSID;
    public final String SSID;
    public final String capabilities;
    public final int level;

    public WifiScanResult(String ssid, String bssid, String capabilities, int level) {
        this.SSID = ssid;
        this.BSSID = bssid;
        this.capabilities = capabilities;
        this.level = level;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.SSID);
        parcel.writeString(this.BSSID);
        parcel.writeString(this.capabilities);
        parcel.writeInt(this.level);
    }
}
