/*
 * Stand-in for the device metrics client (com.amazon.client.metrics, DCM): the kind of a data
 * point (DV discrete value, CT counter, TI timer).
 */
package com.amazon.client.metrics;

public enum DataPointType {
    DV, CT, TI
}
