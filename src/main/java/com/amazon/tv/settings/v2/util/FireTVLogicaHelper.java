package com.amazon.tv.settings.v2.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.amazon.firetvlogica.features.FireTvLogicaConstants;
import com.amazon.firetvlogica.features.FireTvLogicaFeatureAccessor;
import com.amazon.firetvlogica.features.FireTvLogicaFeatureContext;

/**
 * The Fire TV Logica feature accessor of this app, and the feature context of the device: the
 * country the channels were scanned for (US when none), its region (EU or OTHERS), the scanned
 * operator and whether the device is in store mode.
 */
public final class FireTVLogicaHelper {
    public static final String TAG = Utils.getSafeTag("FireTVLogicaHelper");
    private static FireTvLogicaFeatureAccessor sFeatureAccessor;

    private FireTVLogicaHelper() {
    }

    public static synchronized FireTvLogicaFeatureAccessor getFireTvLogicaFeatureAccessor() {
        if (sFeatureAccessor == null) {
            sFeatureAccessor = new FireTvLogicaFeatureAccessor();
        }
        return sFeatureAccessor;
    }

    public static FireTvLogicaFeatureContext getFireTvLogicaFeatureContext(Context context) {
        String country = Settings.Secure.getString(context.getContentResolver(), "CHANNEL_SCAN_COUNTRY");
        if (TextUtils.isEmpty(country)) {
            country = "US";
        }
        return FireTvLogicaFeatureContext.builder()
                .region(FireTvLogicaConstants.EU_COUNTRIES_SET.contains(country) ? "EU" : "OTHERS")
                .countryCode(country)
                .operator(Settings.Secure.getString(context.getContentResolver(),
                        "com.amazon.tv.channelscan.scanned_operator_id"))
                .isStoreMode(Utils.isStoreModeV2(context))
                .build();
    }
}
