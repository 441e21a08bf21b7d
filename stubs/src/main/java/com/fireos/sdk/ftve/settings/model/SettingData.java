// Stand-in for com.fireos.sdk.ftve.settings.model.SettingData (device/platform library, absent here): only the members this app calls.
package com.fireos.sdk.ftve.settings.model;

public class SettingData {
}
