// Stand-in for com.amazon.auracastmanager.AuracastAssistantCallback (device/platform library, absent here): only the members this app calls.
package com.amazon.auracastmanager;

public abstract class AuracastAssistantCallback {
}
