/*
 * Converts between bytes and single-line Base64 text, and turns strings into UTF-8 bytes; each
 * conversion passes null through as null.
 */
package com.amazon.identity.auth.device;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text for stored binary values, and UTF-8 bytes of text.
 */
public final class BinaryEncoder {
    private BinaryEncoder() {
    }

    public static String encode(byte[] data) {
        // NO_WRAP leaves out line breaks, so the text fits one stored value.
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String encoded) {
        return encoded == null ? null : Base64.decode(encoded, Base64.NO_WRAP);
    }

    public static byte[] toBytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
