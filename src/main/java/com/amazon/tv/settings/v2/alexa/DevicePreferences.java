/*
 * Wraps the JSON object of device preferences. It validates a postal code against the user's
 * preferred marketplace and country before storing it, and reads the postal code and time zone
 * back. Both getters treat a missing value or the text null as absent and return null.
 */
package com.amazon.tv.settings.v2.alexa;

import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.util.UserLocationManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class DevicePreferences {
    public static final String TAG = Utils.getSafeTag("DevicePreferences");
    public final JSONObject mJson;

    public DevicePreferences(JSONObject json) {
        this.mJson = json;
    }

    /**
     * Returns false without changing the JSON in any of these cases: the code is null, the
     * marketplace or country is unknown, the marketplace has no rule, the code fails its pattern,
     * or the put throws.
     */
    public final boolean setPostalCode(String postalCode) {
        boolean valid = false;
        if (!(postalCode == null)) {
            String pfm = UserLocationManager.getPreferredMarketplace();
            String countryCode = UserLocationManager.getCountryOfResidence();
            if (!(pfm == null || countryCode == null)) {
                // The accepted postal code format depends on the preferred marketplace
                switch (pfm) {
                    case "ATVPDKIKX0DER":
                        valid = postalCode.matches("^[0-9]{5}$");
                        break;
                    case "A1PA6795UKMFR9":
                        // For this marketplace only the AT and DE country codes are handled. AT
                        // needs four digits, such as 1010, and DE needs five. Any other country
                        // leaves valid false.
                        if (countryCode.equals("AT")) {
                            valid = postalCode.matches("^[0-9]{4}$");
                        } else if (countryCode.equals("DE")) {
                            valid = postalCode.matches("^[0-9]{5}$");
                        }
                        break;
                    case "APJ6JRA9NG5V4":
                        valid = postalCode.matches("^[0-9]{5}$");
                        break;
                    case "A2EUQ1WTGCTBG2":
                        // The pattern is letter, digit, letter, an optional single space, then
                        // digit, letter, digit, each letter from a restricted set. A1B 2C3 and
                        // A1B2C3 both pass; lowercase does not.
                        valid = postalCode.matches("^[ABCEGHJKLMNPRSTVXY]\\d[ABCEGHJKLMNPRSTVWXYZ]( )?\\d[ABCEGHJKLMNPRSTVWXYZ]\\d$");
                        break;
                    case "A1F83G8C2ARO7P":
                        Pattern pattern1 = Pattern.compile("[ ]");
                        Matcher spaceMatcher = pattern1.matcher(postalCode);
                        int spaceCount = 0;
                        while (spaceMatcher.find())
                            spaceCount++;
                        Pattern pattern2 = Pattern.compile("[-]");
                        Matcher hyphenMatcher = pattern2.matcher(postalCode);
                        int hyphenCount = 0;
                        while (hyphenMatcher.find())
                            hyphenCount++;
                        // At most one space or hyphen is allowed in total, and a code starting
                        // with AI must contain a hyphen. Otherwise 6 to 8 uppercase letters,
                        // digits, spaces or hyphens are accepted, so AB12 3CD passes and AI12345
                        // fails.
                        if (spaceCount + hyphenCount > 1 || postalCode.startsWith("AI") && hyphenCount == 0) {
                            valid = false;
                        } else {
                            valid = postalCode.matches("^[A-Z0-9 -]{6,8}$");
                        }
                        break;
                    default:
                        Log.e(TAG, "Pin-code update not supported for this pfm: " + pfm);
                }
            }
        }

        if (valid) {
            try {
                mJson.put("postalCode", postalCode);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to set postal code", e);
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public final String getPostalCode() {
        String result = null;
        if (mJson.has("postalCode")) {
            try {
                String postalCode = mJson.getString("postalCode");
                // A JSON null reads back as the text null, so it and a stored "null" string both
                // yield null.
                if (!"null".equalsIgnoreCase(postalCode)) {
                    result = postalCode;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final String getTimeZoneId() {
        String timeZoneId = null;
        try {
            // Unlike getPostalCode there is no has check here: a missing key throws, is logged,
            // and gives null.
            String timeZoneIdFromPrefs = mJson.getString("timeZoneId");
            if (!"null".equalsIgnoreCase(timeZoneIdFromPrefs)) {
                timeZoneId = timeZoneIdFromPrefs;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to get time zone id", e);
        }
        return timeZoneId;
    }

    public final void setTimeZoneId(String timeZoneId) {
        try {
            mJson.put("timeZoneId", timeZoneId);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to set time zone id", e);
        }
    }
}
