/*
 * Static lookups from small integer codes to strings. name covers all twelve WpsHelper status
 * constants, getMValue maps codes 1 to 3, and the other four methods map only codes 1 and 2.
 * getMValue, name, nameOfMode and nameOfRole throw NullPointerException on an unknown code, while
 * stringValueOfPlatform and stringValueOfRole return the text "null" instead.
 */
package com.amazon.tv.network.wps;

import static com.amazon.tv.network.wps.WpsHelper.WPS_COMPLETE;
import static com.amazon.tv.network.wps.WpsHelper.WPS_CONNECTED;
import static com.amazon.tv.network.wps.WpsHelper.WPS_CONNECTION_TIMEOUT;
import static com.amazon.tv.network.wps.WpsHelper.WPS_FAILED_GENERAL;
import static com.amazon.tv.network.wps.WpsHelper.WPS_FAILED_IN_PROGRESS;
import static com.amazon.tv.network.wps.WpsHelper.WPS_FAILED_OVERLAP;
import static com.amazon.tv.network.wps.WpsHelper.WPS_FAILED_TIMEOUT;
import static com.amazon.tv.network.wps.WpsHelper.WPS_FAILED_TKIP;
import static com.amazon.tv.network.wps.WpsHelper.WPS_FAILED_WEP;
import static com.amazon.tv.network.wps.WpsHelper.WPS_ONSTART_PBC;
import static com.amazon.tv.network.wps.WpsHelper.WPS_ONSTART_PIN;
import static com.amazon.tv.network.wps.WpsHelper.WPS_STATUS_CANCELLED;

public class WpsStatusEnumUtils {
    /**
     * Codes 1, 2 and 3 give the labels below; for example 2 gives "Deregistering", while 0 or 4
     * throws.
     */
    public static String getMValue(int value) {
        String mValue;
        switch(value) {
            case 1:
                mValue = "Registered";
                break;
            case 2:
                mValue = "Deregistering";
                break;
            case 3:
                mValue = "NotFound";
                break;
            default:
                throw new NullPointerException();
        }
        return mValue;
    }

    /**
     * Each label is the constant's name without the WPS_ prefix, except WPS_STATUS_CANCELLED,
     * which gives "CANCELED".
     */
    public static String name(int wpsStatusEnum) {
        String name;
        switch(wpsStatusEnum) {
            case WPS_ONSTART_PBC:
                name = "ONSTART_PBC";
                break;
            case WPS_ONSTART_PIN:
                name = "ONSTART_PIN";
                break;
            case WPS_COMPLETE:
                name = "COMPLETE";
                break;
            case WPS_CONNECTED:
                name = "CONNECTED";
                break;
            case WPS_FAILED_OVERLAP:
                name = "FAILED_OVERLAP";
                break;
            case WPS_FAILED_WEP:
                name = "FAILED_WEP";
                break;
            case WPS_FAILED_TKIP:
                name = "FAILED_TKIP";
                break;
            case WPS_FAILED_IN_PROGRESS:
                name = "FAILED_IN_PROGRESS";
                break;
            case WPS_FAILED_TIMEOUT:
                name = "FAILED_TIMEOUT";
                break;
            case WPS_FAILED_GENERAL:
                name = "FAILED_GENERAL";
                break;
            case WPS_STATUS_CANCELLED:
                name = "CANCELED";
                break;
            case WPS_CONNECTION_TIMEOUT:
                name = "CONNECTION_TIMEOUT";
                break;
            default:
                throw new NullPointerException();
        }
        return name;
    }

    /**
     * 1 gives "DEFAULT" and 2 gives "CONFIRM"; any other code throws.
     */
    public static String nameOfMode(int value) {
        String name;
        switch(value) {
            case 1:
                name = "DEFAULT";
                break;
            case 2:
                name = "CONFIRM";
                break;
            default:
                throw new NullPointerException();
        }
        return name;
    }

    /**
     * Same mapping as stringValueOfRole, but an unknown code throws NullPointerException instead
     * of returning "null".
     */
    public static String nameOfRole(int value) {
        String name;
        switch(value) {
            case 1:
                name = "PERIPHERAL";
                break;
            case 2:
                name = "HOST";
                break;
            default:
                throw new NullPointerException();
        }
        return name;
    }

    /**
     * Never throws: codes other than 1 and 2 reach the default branch.
     */
    public static String stringValueOfPlatform(int value) {
        String name;
        switch(value) {
            case 1:
                name = "FIRS";
                break;
            case 2:
                name = "Panda";
                break;
            default:
                // This is the four-letter string "null", not a null reference, so a check against
                // null will not detect an unknown code.
                name = "null";
                break;
        }
        return name;
    }

    /**
     * For code 3, for example, this returns "null" where nameOfRole(3) would throw.
     */
    public static String stringValueOfRole(int value) {
        String name;
        switch(value) {
            case 1:
                name = "PERIPHERAL";
                break;
            case 2:
                name = "HOST";
                break;
            default:
                name = "null";
                break;
        }
        return name;
    }
}
