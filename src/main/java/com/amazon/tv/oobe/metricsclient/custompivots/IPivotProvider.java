/*
 * Contract for objects that return one pivot value as a string.
 */
package com.amazon.tv.oobe.metricsclient.custompivots;

public interface IPivotProvider {
    String providePivotValue();
}
