package com.amazon.identity.auth.device;

import android.content.Context;

/**
 * The library's view of the platform it runs on: the app's context, and the context whose package
 * decides platform features (the app itself here).
 */
public final class SsoPlatformService {
    public final Context context;
    public final Context platformContext;

    public SsoPlatformService(Context context) {
        this.context = context;
        this.platformContext = context;
    }
}
