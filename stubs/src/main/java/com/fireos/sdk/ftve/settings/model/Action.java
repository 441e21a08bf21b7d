// Stand-in for com.fireos.sdk.ftve.settings.model.Action (device/platform library, absent here): only the members this app calls.
package com.fireos.sdk.ftve.settings.model;

public class Action {
}
