/*
 * Stand-in for the Minerva third-party metrics API (com.amazon.minerva.client.thirdparty.api): the
 * device facts a metric event can ask the client to add (same names as api.Predefined).
 */
package com.amazon.minerva.client.thirdparty.api;

public enum Predefined {
    PLATFORM, BUILD_TYPE, SOFTWARE_VERSION, MODEL, HARDWARE, TIME_ZONE, COUNTRY_OF_RESIDENCE, DEVICE_LANGUAGE
}
