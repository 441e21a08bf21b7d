/*
 * Builds an explicit intent for the child settings action in the com.amazon.tahoe package, with
 * ingress set to UNKNOWN.
 */
package com.amazon.tahoe.ftv.api.intent;

import android.content.Intent;

public final class FTSettingsIntent extends Intent {
    public FTSettingsIntent() {
        super("com.amazon.tahoe.ftv.action.CHILD_SETTINGS");
        this.setPackage("com.amazon.tahoe");
        putExtra("ingress", "UNKNOWN");
        this.setFlags(268468224);
    }
}
