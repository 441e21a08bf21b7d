/*
 * Static helpers that turn failures into logs or null results: loading a drawable from another
 * package, waiting on a future with a timeout, checking whether logging is enabled for a tag,
 * closing streams and clamping colour channels.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import com.amazon.tv.UnhandledException;

public final class Utils {
    /**
     * Matches one or more characters that are not digits.
     */
    public static final Pattern ANY_BUT_DIGITS = Pattern.compile("[^\\d]+");

    /**
     * Returns null when the context has no PackageManager, the package is not installed or the
     * resource id is missing. Each case is logged, not thrown.
     */
    public static Drawable drawableFromResource(Context context, String packagename, int id) {
        Drawable drawable = null;
        PackageManager pm = context == null ? null : context.getPackageManager();
        if (pm != null) {
            try {
                drawable = pm.getResourcesForApplication(packagename).getDrawable(id);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("Utils", "Couldn't retrieve Resource from package '" + packagename + "'");
            } catch (Resources.NotFoundException e2) {
                Log.w("Utils", "Couldn't retrieve Resource id " + id);
            }
        } else {
            Log.w("Utils", "No PackageManager. Context=" + context);
        }
        return drawable;
    }

    /**
     * Waits at most 5000 ms. An interruption, a failed task or a timeout is passed to
     * UnhandledException and gives null, so a null result can also mean a failure.
     */
    public static Object getFromFuture(Future<?> future) {
        try {
            return future.get(5000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            UnhandledException.onException("Utils", e);
            return null;
        } catch (ExecutionException e2) {
            UnhandledException.onException("Utils", e2);
            return null;
        } catch (TimeoutException e3) {
            UnhandledException.onException("Utils", e3);
            return null;
        }
    }

    /**
     * True only when Build.TYPE is exactly "user".
     */
    public static boolean isUserBuild() {
        return Build.TYPE.equals("user");
    }

    public static boolean isSafeLoggable(int level, String tag) {
        // The tag is shortened first, because Log.isLoggable can throw for tags longer than 23
        // characters on some Android versions.
        return Log.isLoggable(safeTag(tag), level);
    }

    public static boolean isSafeLoggable(String tag, int level) {
        // Same check with the arguments in the other order.
        return isSafeLoggable(level, tag);
    }

    public static String safeTag(String tag) {
        // A tag of 30 characters keeps its first 23, and shorter tags are returned unchanged.
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    /** Closes a stream, logging rather than throwing a failure; null is ignored. */
    public static void closeStream(final java.io.Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (java.io.IOException e) {
            Log.w("Utils", "Failed to close stream", e);
        }
    }

    /** Clamps a colour channel value (such as an alpha) into 0..255. */
    public static int clampColorChannel(final int value) {
        // For example, 300 becomes 255 and -4 becomes 0.
        return Math.max(0, Math.min(255, value));
    }
}
