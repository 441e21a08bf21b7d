// Stand-in for com.amazon.connectivitymanager.ConnectivityEventCallback (the controller connectivity service
// SDK, absent here): the events the service reports about remotes, controllers and audio devices.
package com.amazon.connectivitymanager;

import java.util.List;

public abstract class ConnectivityEventCallback {
    public void onScanComplete(int[] categories, List<RemoteDevice> devices) {
    }

    public void onDeviceAdded(RemoteDevice device) {
    }

    public void onDeviceDeleted(RemoteDevice device) {
    }

    /** {@code state}: 0 pairing, 1 paired, 2 not paired (or pairing failed). */
    public void onPairStateChanged(RemoteDevice device, int state) {
    }

    /** {@code state}: 0 disconnected, 1 connecting, 2 connected. */
    public void onConnectStateChanged(RemoteDevice device, int state) {
    }

    public void onConnectStateSystemChanged(RemoteDevice[] devices, int state) {
    }

    public void onConnectedDevicesList(int[] categories, List<RemoteDevice> devices) {
    }

    public void onBatteryLevelChange(RemoteDevice device, int level) {
    }

    public void onHeadphonePlugged(RemoteDevice device, boolean plugged) {
    }

    public void onRemoteUpdateStarted(RemoteDevice device, boolean started) {
    }

    public void onVersionUpdated(RemoteDevice device, int version) {
    }

    public void onRemoteWipeComplete() {
    }
}
