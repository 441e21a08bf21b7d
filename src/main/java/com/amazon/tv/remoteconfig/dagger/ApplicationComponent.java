/*
 * Exposes the application context, package name and a main-thread Handler.
 */
package com.amazon.tv.remoteconfig.dagger;

import android.content.Context;
import android.os.Handler;

public interface ApplicationComponent {

    Context getApplicationContext();

    String getPackageName();

    Handler getMainHandler();
}
