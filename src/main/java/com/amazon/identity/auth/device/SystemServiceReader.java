/*
 * Has two constructors, each looking up one Android system service: the window manager from a
 * Context, or the telephony manager from an AppContext.
 */
package com.amazon.identity.auth.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

public final class SystemServiceReader {
    @SuppressLint({"MissingPermission"})
    public SystemServiceReader(Context context) {
        WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @SuppressLint({"MissingPermission"})
    public SystemServiceReader(AppContext ctx) {
        TelephonyManager mgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
