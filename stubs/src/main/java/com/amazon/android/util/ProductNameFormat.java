// Stand-in for com.amazon.android.util.ProductNameFormat (the platform's product name formatter, absent here):
// the product name in a given form (the app's i18n_product_name_* strings), and text formatted with it as the
// first format argument (%1$s) followed by the caller's arguments.
package com.amazon.android.util;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.Resources;
import com.amazon.tv.settings.v2.R;

public final class ProductNameFormat {
    private ProductNameFormat() {
    }

    public enum Type {
        GENERIC(R.string.i18n_product_name_generic),
        SHORT(R.string.i18n_product_name_short),
        MEDIUM(R.string.i18n_product_name_medium),
        LONG(R.string.i18n_product_name_long),
        FULL(R.string.i18n_product_name_full),
        GENERATIONAL(R.string.i18n_product_name_generational),
        DEFAULT(R.string.i18n_product_name_default);

        private final int mNameResId;

        Type(int nameResId) {
            mNameResId = nameResId;
        }

        public int getNameResId() {
            return mNameResId;
        }
    }

    public static String format(Resources resources, int textResId, Type type, Object... formatArgs) {
        return format(resources, resources.getString(textResId), type, formatArgs);
    }

    /** Formats with the running application's resources. */
    public static String format(String text, Type type, Object... formatArgs) {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            throw new IllegalStateException("No application to read the product name from");
        }
        return format(app.getResources(), text, type, formatArgs);
    }

    private static String format(Resources resources, String text, Type type, Object... formatArgs) {
        if (text == null) {
            return null;
        }
        Type nameType = type == null ? Type.DEFAULT : type;
        Object[] args = new Object[1 + (formatArgs == null ? 0 : formatArgs.length)];
        args[0] = resources.getString(nameType.getNameResId());
        if (formatArgs != null) {
            System.arraycopy(formatArgs, 0, args, 1, formatArgs.length);
        }
        return String.format(resources.getConfiguration().getLocales().get(0), text, args);
    }
}
