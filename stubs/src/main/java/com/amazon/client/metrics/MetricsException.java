/*
 * Stand-in for the device metrics client (com.amazon.client.metrics, DCM): thrown when a data
 * point cannot be added.
 */
package com.amazon.client.metrics;

public class MetricsException extends Exception {
    public MetricsException(String message) {
        super(message);
    }
}
