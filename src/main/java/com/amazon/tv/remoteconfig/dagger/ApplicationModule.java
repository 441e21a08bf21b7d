/*
 * Holds the Context from which the application component derives everything it provides.
 */
package com.amazon.tv.remoteconfig.dagger;

import android.content.Context;

public class ApplicationModule {
    final Context applicationContext;

    public ApplicationModule(Context context) {
        this.applicationContext = context;
    }
}
