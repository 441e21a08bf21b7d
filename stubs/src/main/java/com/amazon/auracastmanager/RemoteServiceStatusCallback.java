// Stand-in for com.amazon.auracastmanager.RemoteServiceStatusCallback (the LE Audio broadcast service SDK,
// absent here): told when the connection to the service comes up or goes down.
package com.amazon.auracastmanager;

public abstract class RemoteServiceStatusCallback {
    public void onRemoteServiceConnected(boolean isConnected) {
    }
}
