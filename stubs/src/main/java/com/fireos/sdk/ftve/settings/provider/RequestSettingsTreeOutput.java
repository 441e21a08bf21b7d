// Stand-in for com.fireos.sdk.ftve.settings.provider.RequestSettingsTreeOutput (device/platform library, absent here): only the members this app calls.
package com.fireos.sdk.ftve.settings.provider;

public class RequestSettingsTreeOutput {
}
