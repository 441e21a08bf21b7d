/*
 * Stand-in for the personalization SDK's logger (com.amazon.p11.spy.logging.Logg): formats the
 * message and writes it to the Android log under the root tag.
 */
package com.amazon.p11.spy.logging;

import android.util.Log;

import java.util.IllegalFormatException;

public final class Logg {
    private static volatile String sRootTag = "P11";

    private Logg() {
    }

    public static void setRootTag(String rootTag) {
        sRootTag = rootTag;
    }

    public static void d(String tag, String message, Object... args) {
        Log.d(sRootTag, tag + ": " + format(message, args));
    }

    public static void e(String tag, String message, Object... args) {
        Log.e(sRootTag, tag + ": " + format(message, args));
    }

    private static String format(String message, Object[] args) {
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message;
        }
    }
}
