/*
 * Thin static wrapper that starts the given intent's service through
 * Context.startForegroundService on the given context.
 */
package com.amazon.tv.settings.v2.provider;

import android.content.Context;
import android.content.Intent;

public final class ForegroundServiceStarter {

    public static void startForegroundService(final Context context, final Intent serviceIntent) {
        context.startForegroundService(serviceIntent);
    }
}
