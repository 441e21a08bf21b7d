// Stand-in for com.amazon.connectivitymanager.RemoteServiceStatusCallback (the controller connectivity
// service SDK, absent here): told when the connection to the service comes up or goes down.
package com.amazon.connectivitymanager;

public abstract class RemoteServiceStatusCallback {
    public void onRemoteServiceConnected(boolean isConnected) {
    }
}
