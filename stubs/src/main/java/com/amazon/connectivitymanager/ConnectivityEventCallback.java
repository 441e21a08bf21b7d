// Stand-in for com.amazon.connectivitymanager.ConnectivityEventCallback (device/platform library, absent here): only the members this app calls.
package com.amazon.connectivitymanager;

public abstract class ConnectivityEventCallback {
}
