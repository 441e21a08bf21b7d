// Stand-in for com.amazon.auracastmanager.AuracastEventCallback (the LE Audio broadcast service SDK, absent
// here): how the broadcast's start, stop and changes went.
package com.amazon.auracastmanager;

public abstract class AuracastEventCallback {
    public void onAuracastStarted(int reason, LeAuracastData data) {
    }

    public void onAuracastStartFailed(int reason) {
    }

    public void onAuracastStopped(int reason, LeAuracastData data) {
    }

    public void onAuracastStopFailed(int reason) {
    }

    public void onAuracastUpdated(int reason, LeAuracastData data) {
    }

    public void onAuracastUpdateFailed(int reason, LeAuracastData data) {
    }
}
