/*
 * Start and stop hooks for whatever shows device-search progress.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

public interface ILoadingUIInterface {
    void startLoading();
    void stopLoading();
}
