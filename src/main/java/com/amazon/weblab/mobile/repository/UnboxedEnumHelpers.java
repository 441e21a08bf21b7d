package com.amazon.weblab.mobile.repository;

/**
 * Shrinker-merged helper for enums turned into ints (value = ordinal + 1, 0 = null); here the
 * weblab repository type (1 file, 2 lazy file, 3 flatbuffer file).
 */
public final class UnboxedEnumHelpers {
    private UnboxedEnumHelpers() {
    }

    /** The name of a repository type, as Enum.name() would give it; a null value (0) throws. */
    public static String repositoryTypeName(final int value) {
        switch (value) {
            case 1:
                return "FILE";
            case 2:
                return "LAZY_FILE";
            case 3:
                return "FLAT_BUFFER";
            default:
                throw new NullPointerException("name() on a null enum value");
        }
    }

    /** The name of a display settings change state (1 idle .. 5 changing dynamic range). */
    public static String displayChangeStateName(final int value) {
        switch (value) {
            case 1:
                return "IDLE";
            case 2:
                return "CHANGING_RESOLUTION";
            case 3:
                return "CHANGING_COLOR_DEPTH";
            case 4:
                return "CHANGING_COLOR_FORMAT";
            case 5:
                return "CHANGING_DYNAMIC_RANGE";
            default:
                return "null";
        }
    }

    /** The PSK variant of a scanned network: 1 unknown, 2 WPA, 3 WPA2, 4 WPA/WPA2. */
    public static int getPSKType(final com.amazon.tv.settings.core.WifiScanResult result) {
        final String capabilities = result.capabilities == null ? "" : result.capabilities;
        final boolean wpa = capabilities.contains("WPA-PSK");
        final boolean wpa2 = capabilities.contains("WPA2-PSK") || capabilities.contains("RSN-PSK");
        if (wpa2 && wpa) {
            return 4;
        }
        if (wpa2) {
            return 3;
        }
        return wpa ? 2 : 1;
    }

    /** The name of a PSK variant (see getPSKType); 0 is null. */
    public static String pskTypeName(final int value) {
        switch (value) {
            case 1:
                return "UNKNOWN";
            case 2:
                return "WPA";
            case 3:
                return "WPA2";
            case 4:
                return "WPA_WPA2";
            default:
                return "null";
        }
    }

    /** Also merged here: a settings search hint builder with its id and title (a string resource) set. */
    public static com.amazon.tv.settings.search.SearchHint.SearchHintBuilderUsingContext createSearchHintBuilder(
            final android.content.Context context, final String id, final int titleRes) {
        final com.amazon.tv.settings.search.SearchHint.SearchHintBuilderUsingContext builder =
                new com.amazon.tv.settings.search.SearchHint.SearchHintBuilderUsingContext(context);
        builder.applyId(id);
        builder.title(titleRes);
        return builder;
    }
}
