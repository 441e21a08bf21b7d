// Stand-in for com.fireos.sdk.ftve.settings.client.FSFClientHelper (device/platform library, absent here): only the members this app calls.
package com.fireos.sdk.ftve.settings.client;

public class FSFClientHelper {
}
