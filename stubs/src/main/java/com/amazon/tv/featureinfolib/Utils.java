/*
 * Stand-in for the device feature-info library (com.amazon.tv.featureinfolib), absent from the tree.
 * Only the members its callers use: the country of purchase, read from the device's Settings.Secure
 * key "CountryOfPurchase" (null when the device has none set), and the Europe marketplace ids, the
 * same list the tree keeps in com.amazon.tv.util.AmazonMarketplace.
 */
package com.amazon.tv.featureinfolib;

import android.content.Context;
import android.provider.Settings;

public final class Utils {
    public static final String[] EUROPE = new String[]{"A1F83G8C2ARO7P", "A1PA6795UKMFR9", "A13V1IB3VIYZZH", "APJ6JRA9NG5V4", "A1RKKUPIHCS9HS"};

    private Utils() {
    }

    public static String getCountryOfPurchase(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "CountryOfPurchase");
    }
}
