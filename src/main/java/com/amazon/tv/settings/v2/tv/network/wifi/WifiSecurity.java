/*
 * Classifies a network's security, either from a saved configuration's key-management bits or from
 * a scan result's capabilities string. Checks run in a fixed order and the first match wins, so a
 * network advertising several schemes gets the earliest one checked. SAE is reported only when the
 * device supports WPA3-SAE; otherwise the checks fall through to the later ones.
 */
package com.amazon.tv.settings.v2.tv.network.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.amazon.tv.settings.core.WifiScanResult;
import com.amazon.tv.settings.v2.util.Utils;

public enum WifiSecurity {
    NONE,
    WEP,
    PSK,
    EAP,
    SAE,
    OWE,
    SECURITY_UNSUPPORTED_AKM;

    public static WifiSecurity getSecurity(Context context, WifiConfiguration config) {
        if (Utils.isWpa3SaeSupported(context) && config.allowedKeyManagement.get(8)) {
            return SAE;
        }
        if (config.allowedKeyManagement.get(1)) {
            return PSK;
        }
        if (config.allowedKeyManagement.get(2) || config.allowedKeyManagement.get(3)) {
            return EAP;
        }
        if (config.allowedKeyManagement.get(9)) {
            return OWE;
        }
        // When no checked key-management bit is set, the first WEP key decides between WEP and
        // NONE.
        return config.wepKeys[0] != null ? WEP : NONE;
    }

    public static WifiSecurity getSecurity(Context context, WifiScanResult result) {
        String cap = result.capabilities;
        // WEP is tested first, so "[WEP][PSK]" yields WEP.
        if (cap.contains("WEP")) {
            return WEP;
        }
        if (Utils.isWpa3SaeSupported(context) && cap.contains("SAE")) {
            return SAE;
        }
        // "[WPA2-PSK+SAE]" yields SAE on a device with SAE support and PSK on one without.
        if (cap.contains("PSK")) {
            return PSK;
        }
        if (cap.contains("EAP")) {
            return EAP;
        }
        if (cap.contains("OWE")) {
            return OWE;
        }
        // A string containing "WPA2--" that matched none of the earlier checks is classed as an
        // unsupported key management type; anything else left over is NONE.
        if (cap.contains("WPA2--")) {
            return SECURITY_UNSUPPORTED_AKM;
        }
        return NONE;
    }
}
