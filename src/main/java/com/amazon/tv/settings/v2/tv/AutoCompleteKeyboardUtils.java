package com.amazon.tv.settings.v2.tv;

import com.amazon.tv.settings.v2.util.Utils;

/**
 * Class Utils for Autocomplete Keyboard.
 */
public final class AutoCompleteKeyboardUtils {

    /**
     * Log tag shared by the autocomplete keyboard classes.
     */
    public static final String TAG = Utils.getSafeTag("AutoCompleteKeyboardUtils");
}
