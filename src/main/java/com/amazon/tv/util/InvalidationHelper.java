package com.amazon.tv.util;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Helper class that toggles View's sInvalidateViewPropertyEnabled flag through reflection.
 */
public final class InvalidationHelper
{
    /**
     * View's sInvalidateViewPropertyEnabled field, or null if it is not available.
     */
    public static final Field sInvalidationEnableField;
    static {
        Field invalidatePropField = null;
        try {
            // getField finds public fields only. Any failure leaves the field null, and
            // setProperty then does nothing.
            invalidatePropField = View.class.getField("sInvalidateViewPropertyEnabled");
        } catch (Exception e) {/*ignore*/}
        sInvalidationEnableField = invalidatePropField;
    }

    public static void setProperty(boolean value) {
        if (sInvalidationEnableField != null) {
            try {
                // The target is null because the field is static. Failures are ignored.
                sInvalidationEnableField.set(null, value);
            } catch (Exception e) {/*ignore*/}
        }
    }
}
