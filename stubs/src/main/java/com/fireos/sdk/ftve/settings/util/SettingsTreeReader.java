// Stand-in for com.fireos.sdk.ftve.settings.util.SettingsTreeReader (device/platform library, absent here): only the members this app calls.
package com.fireos.sdk.ftve.settings.util;

public class SettingsTreeReader {
}
