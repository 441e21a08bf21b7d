/*
 * Replaces "${key}" placeholders in text with values from a shared static map. init fills that map
 * with the long product name and a pairing timeout, and keeps the application context for id-based
 * lookups. Because performReplacements(int) uses sApp and both overloads use the map, init must
 * run before them.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.amazon.i18n.util.ProductNameFormat;
import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.config.DeviceInfo;

public enum TextDelimiter {
    PAIRING_TIMEOUT("pairingTimeout"),
    PRODUCT_NAME("productName");
    
    public static Context sApp;
    /**
     * Keys are placeholder names without "${" and "}". The map is static and written by init, so
     * every caller sees the same values.
     */
    public static final ArrayMap<String, CharSequence> DELIMITER_LIST = new ArrayMap<>(values().length);

    private TextDelimiter(String key) {
    }

    public static void init(Context context) {
        sApp = context.getApplicationContext();
        CharSequence productName;
        PackageManager packageManager = context.getPackageManager();
        // Takes the LONG product name from one of two ProductNameFormat resource sources,
        // depending on what the adapter finds installed.
        if (ProductNameFormatAdapter.containsSLI18nLibrary(packageManager)) {
            productName = context.getResources().getText(ProductNameFormat.Type.LONG.getNameResId());
        } else {
            productName = context.getResources().getText(com.amazon.android.util.ProductNameFormat.Type.LONG.getNameResId());
        }
        DELIMITER_LIST.put("productName", productName);
        DeviceInfo.getInstance();
        // The map stores the timeout as the text "10", ready to be placed into a string.
        DELIMITER_LIST.put("pairingTimeout", String.valueOf(10));
    }

    // Replaces every "${key}" with the matching value from DELIMITER_LIST; unknown keys are left untouched.
    public static CharSequence performReplacements(CharSequence s) {
        // Null or empty input is returned as is, not copied.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        // Edits a copy, so spans in the input stay in the returned text.
        SpannableStringBuilder replacement = new SpannableStringBuilder(s);
        int sz = s.length();
        int pos = 0;
        while (pos < sz) {
            int replacedStringPos = -1;
            // A "$" counts only when followed by "{". A "${" with no later "}" is left as it is.
            boolean isPlaceholderStart = replacement.charAt(pos) == '$' && pos + 1 < replacement.length() && replacement.charAt(pos + 1) == '{';
            if (isPlaceholderStart) {
                int beg = pos + 2;
                for (int end = beg; end < replacement.length(); end++) {
                    if (replacement.charAt(end) == '}') {
                        replacedStringPos = end;
                        break;
                    }
                }
                if (replacedStringPos != -1) {
                    char[] buf = new char[(replacedStringPos - beg)];
                    replacement.getChars(beg, replacedStringPos, buf, 0);
                    String valueToFind = new String(buf);
                    CharSequence charSequence = DELIMITER_LIST.get(valueToFind);
                    CharSequence replacement2 = charSequence;
                    if (replacement2 != null) {
                        replacement.replace(pos, replacedStringPos + 1, replacement2);
                        // Keeps sz equal to the new length. For "a${productName}b" (16 chars) with
                        // the value "X", the placeholder spans 1..14, sz becomes 16 + 1 - 14 = 3,
                        // and "aXb" is left.
                        sz = sz + replacement2.length() - (replacedStringPos - beg + 3);
                        // Moves pos to the last inserted character, so the next pos++ skips the
                        // inserted text and placeholders inside a value are not expanded. An empty
                        // value makes pos step back one, so the character after the placeholder is
                        // still scanned.
                        pos += replacement2.length() - 1;
                    }
                }
            }
            pos++;
        }
        return replacement;
    }

    public static CharSequence performReplacements(int messageId) {
        // Throws if init has not set sApp.
        return performReplacements(sApp.getText(messageId));
    }
}
