/*
 * Pairs each of its 13 constants with the Minerva library's Predefined key of the same name.
 * MinervaMetricsClient builds its predefined key list from values() in this declaration order.
 */
package com.amazon.tv.oobe.metricsclient.minerva;

import com.amazon.minerva.client.api.Predefined;

/**
 * This is a mapping to Minerva internal Predefined Keys.
 */
public enum MinervaPredefined {
    SOFTWARE_VERSION(Predefined.SOFTWARE_VERSION),
    BUILD_TYPE(Predefined.BUILD_TYPE),
    PLATFORM(Predefined.PLATFORM),
    MODEL(Predefined.MODEL),
    HARDWARE(Predefined.HARDWARE),
    DEVICE_TYPE(Predefined.DEVICE_TYPE),
    DEVICE_ID(Predefined.DEVICE_ID),
    CUSTOMER_ID(Predefined.CUSTOMER_ID),
    MARKETPLACE_ID(Predefined.MARKETPLACE_ID),
    COUNTRY_OF_RESIDENCE(Predefined.COUNTRY_OF_RESIDENCE),
    DEVICE_LANGUAGE(Predefined.DEVICE_LANGUAGE),
    OTA_GROUP_NAME(Predefined.OTA_GROUP_NAME),
    TIME_ZONE(Predefined.TIME_ZONE);

    /**
     * Library key this constant stands for, set once by the constructor.
     */
    public final Predefined mPredefined;

    MinervaPredefined(Predefined predefined) {
        mPredefined = predefined;
    }
}
