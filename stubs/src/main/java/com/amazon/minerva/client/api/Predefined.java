/*
 * Stand-in for the Minerva metrics client library (com.amazon.minerva.client.api): the device
 * facts a metric event can ask the client to add.
 */
package com.amazon.minerva.client.api;

public enum Predefined {
    SOFTWARE_VERSION, DEVICE_TYPE, MARKETPLACE_ID, COUNTRY_OF_RESIDENCE, DEVICE_ID, CUSTOMER_ID, BUILD_TYPE,
    DEVICE_LANGUAGE, HARDWARE, MODEL, OTA_GROUP_NAME, PLATFORM, TIME_ZONE
}
