// Stand-in for com.fireos.sdk.ftve.settings.model.BooleanSettingData (device/platform library, absent here): only the members this app calls.
package com.fireos.sdk.ftve.settings.model;

public class BooleanSettingData {
}
