// Stand-in for com.fireos.sdk.ftve.settings.client.FSFClient (device/platform library, absent here): only the members this app calls.
package com.fireos.sdk.ftve.settings.client;

public class FSFClient {
}
