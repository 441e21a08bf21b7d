// Stand-in for com.amazon.auracastmanager.AuracastManager (device/platform library, absent here): only the members this app calls.
package com.amazon.auracastmanager;

public class AuracastManager {
}
