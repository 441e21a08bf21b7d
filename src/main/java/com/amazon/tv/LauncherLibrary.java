package com.amazon.tv;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.identity.auth.device.ValueCodec;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.weblab.mobile.cache.ICachePolicy;
import com.amazon.weblab.mobile.cache.ICacheRefresher;

import java.util.concurrent.TimeUnit;

/**
 * Entry point of the shared TV library: set up once per process with {@link #init}, and its
 * logging helpers, which honour {@link Log#isLoggable} for verbose and debug output. An instance
 * is also the pass-through value codec (values stored as they are, when storage encryption is
 * off) and the manual weblab cache policy (the cache is refreshed only when the client asks).
 */
public final class LauncherLibrary implements ValueCodec, ICachePolicy {
    private static final String TAG = "LauncherLibrary";
    public static Context sApplicationContext;
    public static LauncherLibraryInitPolicy sInitPolicy;

    public ICacheRefresher mListener;

    /**
     * Keeps the application context and the policy. Calling it again replaces both.
     */
    public static void init(Context context, LauncherLibraryInitPolicy policy) {
        sApplicationContext = context.getApplicationContext();
        sInitPolicy = policy;
        i(TAG, "init: animValues=" + policy.mInitAnimValues + " watchUltraHD=" + policy.mWatchForUltraHDChanges);
        if (policy.mWatchForUltraHDChanges && sDisplayListener == null) {
            watchUltraHDChanges(sApplicationContext);
        }
    }

    private static DisplayManager.DisplayListener sDisplayListener;

    /**
     * A display mode change (another TV, another HDMI mode list) can change UltraHD support, so
     * DeviceInfo measures it again, off the main thread.
     */
    private static void watchUltraHDChanges(final Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            w(TAG, "No display service; UltraHD changes are not watched");
            return;
        }
        sDisplayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }

            @Override
            public void onDisplayChanged(int displayId) {
                final DeviceInfo deviceInfo = DeviceInfo.sInstance;
                if (deviceInfo == null) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deviceInfo.refreshUltraHDSupportSettings(context);
                    }
                }, "UltraHDRefresh").start();
            }
        };
        displayManager.registerDisplayListener(sDisplayListener, new Handler(Looper.getMainLooper()));
    }

    public static boolean isLoggable(int level, String tag) {
        return level >= Log.INFO || Log.isLoggable(tag, level);
    }

    public static void d(String tag, String msg) {
        if (isLoggable(Log.DEBUG, tag)) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
    }

    public static boolean isNullOrEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static long toMillis(long duration, TimeUnit unit) {
        return unit.toMillis(duration);
    }

    /**
     * A short tag naming a page for metrics: the URL's host and path without the query, e.g.
     * "www.example.com/ap/signin" for "https://www.example.com/ap/signin?x=1".
     */
    public static String getUrlTag(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        return (host == null ? "" : host) + (path == null ? "" : path);
    }

    @Override
    public String decode(String value) {
        return value;
    }

    @Override
    public String encode(String value) {
        return value;
    }

    @Override
    public void setListener(ICacheRefresher listener) {
        mListener = listener;
    }
}
