/*
 * Stand-in for the device feature-info library (com.amazon.tv.featureinfolib), absent from the tree.
 * Only the member its callers use: the country of purchase, read from the device's Settings.Secure
 * key "CountryOfPurchase" (null when the device has none set).
 */
package com.amazon.tv.featureinfolib;

import android.content.Context;
import android.provider.Settings;

public final class Utils {
    private Utils() {
    }

    public static String getCountryOfPurchase(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "CountryOfPurchase");
    }
}
