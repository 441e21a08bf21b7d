// Stand-in for com.amazon.connectivitymanager.RemoteServiceStatusCallback (device/platform library, absent here): only the members this app calls.
package com.amazon.connectivitymanager;

public abstract class RemoteServiceStatusCallback {
}
