/*
 * Turns a WpsHelper state constant into a string: name gives a label for each of the seven states,
 * while getMValue covers only WPS_INITIALIZED, WPS_STARTED and WPS_COMPLETED.
 */
package com.amazon.tv.network.wps;

import static com.amazon.tv.network.wps.WpsHelper.WPS_CANCELLED;
import static com.amazon.tv.network.wps.WpsHelper.WPS_COMPLETED;
import static com.amazon.tv.network.wps.WpsHelper.WPS_FAILED;
import static com.amazon.tv.network.wps.WpsHelper.WPS_INITIALIZED;
import static com.amazon.tv.network.wps.WpsHelper.WPS_INTERNET_CONNECTED;
import static com.amazon.tv.network.wps.WpsHelper.WPS_STARTED;
import static com.amazon.tv.network.wps.WpsHelper.WPS_TIMEOUT;

public class WpsStateEnumUtils {
    /**
     * Any other state, such as WPS_FAILED or WPS_TIMEOUT, throws NullPointerException rather than
     * returning null.
     */
    public static String getMValue(int wpsState) {
        String mValue;
        switch(wpsState) {
            case WPS_INITIALIZED:
                mValue = "ATMain";
                break;
            case WPS_STARTED:
                mValue = "AccessToken";
                break;
            case WPS_COMPLETED:
                mValue = "AuthToken";
                break;
            default:
                throw new NullPointerException();
        }
        return mValue;
    }
    /**
     * Labels differ from the constant names in places, e.g. WPS_INTERNET_CONNECTED gives
     * "CONNECTED" and WPS_INITIALIZED gives "INIT"; an unknown value throws NullPointerException.
     */
    public static String name(int wpsState) {
        String name;
        switch(wpsState) {
            case WPS_INITIALIZED:
                name = "INIT";
                break;
            case WPS_STARTED:
                name = "WPS_START";
                break;
            case WPS_COMPLETED:
                name = "WPS_COMPLETE";
                break;
            case WPS_FAILED:
                name = "WPS_FAILED";
                break;
            case WPS_INTERNET_CONNECTED:
                name = "CONNECTED";
                break;
            case WPS_TIMEOUT:
                name = "TIMEOUT";
                break;
            case WPS_CANCELLED:
                name = "CANCELED";
                break;
            default:
                throw new NullPointerException();
        }
        return name;
    }
}
