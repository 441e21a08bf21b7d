/*
 * Implements ServiceBinder by handing the intent, connection and flags straight to
 * Context.bindService and returning its result.
 */
package com.amazon.firecard.utility.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public final class DefaultServiceBinder implements ServiceBinder {
    @Override
    public final boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        return context.bindService(intent, serviceConnection, flags);
    }
}
