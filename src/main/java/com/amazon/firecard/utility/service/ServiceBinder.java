/*
 * Declares one method with the same arguments as Context.bindService, so binding can go through an
 * interchangeable implementation.
 */
package com.amazon.firecard.utility.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface ServiceBinder {
    boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags);
}
