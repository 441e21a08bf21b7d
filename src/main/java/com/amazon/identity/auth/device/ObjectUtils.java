package com.amazon.identity.auth.device;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Copies and comparisons of stored values, and the library's handling of web view SSL errors.
 */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean nullSafeEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean mapsEqual(Map a, Map b) {
        return nullSafeEquals(a, b);
    }

    /** A copy that can be changed without touching the original: maps are copied, nested maps too. */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T value) {
        if (value instanceof Map) {
            HashMap copy = new HashMap();
            for (Object entry : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                copy.put(e.getKey(), deepCopy(e.getValue()));
            }
            return (T) copy;
        }
        return value;
    }

    /**
     * Cancels the page load of an SSL error (a flow never proceeds past a bad certificate); true when
     * the flow should report the error.
     */
    public static boolean handleSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.error("ObjectUtils", "SSL error " + (error == null ? "" : error.getPrimaryError()) + " in a web flow");
        if (handler != null) {
            handler.cancel();
        }
        return error != null;
    }

    /** True when the error should get the web view's default handling (which cancels the load). */
    public static boolean needsDefaultSslHandling(WebView view, SslErrorHandler handler, SslError error) {
        return error != null;
    }
}
