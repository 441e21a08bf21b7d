/*
 * Holds one PendingIntent in a final public field so it can be passed around as a single object.
 */
package com.amazon.identity.auth.device.framework;

import android.app.PendingIntent;

public final class PendingIntentWrapper {
    public final PendingIntent pendingIntent;

    public PendingIntentWrapper(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
