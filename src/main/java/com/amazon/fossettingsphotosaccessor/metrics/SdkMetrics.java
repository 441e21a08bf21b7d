/*
 * Names the metrics recorded for five SDK operations, each with a success, an error and a time
 * entry. getEventName reports the constant's own name as the event name.
 */
package com.amazon.fossettingsphotosaccessor.metrics;

import com.amazon.fossettingsphotosaccessor.metrics.interfaces.MetricName;

public enum SdkMetrics implements MetricName {
    getEndpointSuccess,
    getEndpointError,
    getEndpointTime,
    setupAccountSuccess,
    setupAccountError,
    setupAccountTime,
    getDeviceSuccess,
    getDeviceError,
    getDeviceTime,
    getPhotosEnablementSettingSuccess,
    getPhotosEnablementSettingError,
    getPhotosEnablementSettingTime,
    setPhotosEnablementSettingSuccess,
    setPhotosEnablementSettingError,
    setPhotosEnablementSettingTime;

    public final String getEventName() {
        return name();
    }
}
