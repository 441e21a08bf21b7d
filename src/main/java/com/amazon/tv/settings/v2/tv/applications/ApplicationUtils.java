/*
 * Formats app sizes for display.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.Context;
import android.text.format.Formatter;

import com.amazon.tv.settings.v2.util.Utils;

public final class ApplicationUtils {
    static {
        Utils.getSafeTag("ApplicationUtils");
    }

    public static String getSizeStr(Context context, long size) {
        // Zero and positive sizes go through Formatter.formatFileSize. A negative size, such as
        // -1, yields null, which the caller must handle.
        if (size >= 0) {
            return Formatter.formatFileSize(context, size);
        }
        return null;
    }
}
