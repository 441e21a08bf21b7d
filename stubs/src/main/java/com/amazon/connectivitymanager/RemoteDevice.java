// Stand-in for com.amazon.connectivitymanager.RemoteDevice (device/platform library, absent here): only the members this app calls.
package com.amazon.connectivitymanager;

public class RemoteDevice {
}
