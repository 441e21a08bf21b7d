// Stand-in for com.amazon.auracastmanager.AuracastAssistantCallback (the LE Audio broadcast service SDK, absent
// here): how adding the broadcast to a sink device (or removing it) went.
package com.amazon.auracastmanager;

public abstract class AuracastAssistantCallback {
    public void onAuracastAdded(String deviceMacAddr, int sourceId, int reason) {
    }

    public void onAuracastAddFailed(String deviceMacAddr, int sourceId, int reason) {
    }

    public void onAuracastModified(String deviceMacAddr, int sourceId, int reason) {
    }

    public void onAuracastModifyFailed(String deviceMacAddr, int sourceId, int reason) {
    }

    public void onAuracastRemoved(String deviceMacAddr, int sourceId, int reason) {
    }

    public void onAuracastRemoveFailed(String deviceMacAddr, int sourceId, int reason) {
    }
}
