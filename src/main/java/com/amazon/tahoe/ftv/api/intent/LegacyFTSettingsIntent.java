/*
 * Same shape as FTSettingsIntent, but with the older action string that lacks the action segment.
 */
package com.amazon.tahoe.ftv.api.intent;

import android.content.Intent;

public final class LegacyFTSettingsIntent extends Intent {
    public LegacyFTSettingsIntent() {
        super("com.amazon.tahoe.ftv.CHILD_SETTINGS");
        this.setPackage("com.amazon.tahoe");
        this.putExtra("ingress", "UNKNOWN");
        this.setFlags(268468224);
    }
}
