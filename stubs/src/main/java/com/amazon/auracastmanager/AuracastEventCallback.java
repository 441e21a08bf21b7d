// Stand-in for com.amazon.auracastmanager.AuracastEventCallback (device/platform library, absent here): only the members this app calls.
package com.amazon.auracastmanager;

public abstract class AuracastEventCallback {
}
