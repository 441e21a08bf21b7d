// Stand-in for com.fireos.sdk.ftve.settings.SetSettingDataOutput (device/platform library, absent here): only the members this app calls.
package com.fireos.sdk.ftve.settings;

public class SetSettingDataOutput {
}
