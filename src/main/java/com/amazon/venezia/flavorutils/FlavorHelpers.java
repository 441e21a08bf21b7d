/*
 * Static helpers that turn small 1-based integer codes into constant names and back, build a URL
 * scheme prefix and per-region base paths, and assemble a SearchHint. The valueOf methods map a
 * name to its code, and the other lookups map a code back to a name or path. The base-path getters
 * take the code from valueOfBasePath: 1 NA, 2 EU, 3 FE, 4 CN. No state is kept, so calls may come
 * in any order.
 */
package com.amazon.venezia.flavorutils;

import android.content.Context;

import com.amazon.tv.settings.search.SearchHint;

import java.util.Locale;

public final class FlavorHelpers {

    /**
     * Returns a fresh builder seeded with s, so callers can keep appending; StringBuilder.append
     * writes the text "null" when s is null.
     */
    public static final StringBuilder newStringBuilder(final String s) {
        final StringBuilder sb = new StringBuilder();
        sb.append(s);
        return sb;
    }

    /**
     * Only code 1 has a name; any other code reaches throw null, which raises
     * NullPointerException.
     */
    public static String name(final int n) {
        switch (n) {
            default:
                throw null;
            case 1:
                return "HTTPS";
        }
    }

    /**
     * Code 2 is ENABLE and 1 is DISABLE; any other code raises NullPointerException through throw
     * null.
     */
    public static String nameSwitch(final int n) {
        switch (n) {
            default:
                throw null;
            case 2:
                return "ENABLE";
            case 1:
                return "DISABLE";
        }
    }

    /**
     * Unknown codes return the literal text "null" instead of throwing; for example 3 gives
     * LOADING and 0 gives "null".
     */
    public static String stringValueOf(final int n) {
        switch (n) {
            default:
                return "null";
            case 1:
                return "NOT_SHOWN";
            case 2:
                return "SHOWN";
            case 3:
                return "LOADING";
            case 4:
                return "SHOWN_AFTER_LOADING";
        }
    }

    public static String stringValueOfScope(final int n) {
        switch (n) {
            default:
                return "null";
            case 1:
                return "ALL";
            case 2:
                return "INTERNAL";
            case 3:
                return "EXTERNAL";
        }
    }

    /**
     * Uses the same mapping as nameSwitch, but returns "null" for unknown codes instead of
     * throwing.
     */
    public static String stringValueOfSwitch(final int n) {
        switch (n) {
            default:
                return "null";
            case 1:
                return "DISABLE";
            case 2:
                return "ENABLE";
        }
    }

    public static final String _toString(int protocol) {
        name(protocol);
        final StringBuilder sb = new StringBuilder();
        // Locale.US keeps the lowercasing the same whatever the device locale is.
        final String lowerCase = "HTTPS".toLowerCase(Locale.US);
        sb.append(lowerCase);
        sb.append("://");
        return sb.toString();
    }

    /**
     * For example, valueOfBasePath("EU") gives 2, which selects the eu path; any code outside 1 to
     * 4 raises NullPointerException.
     */
    public static String getMExternalGammaBasePath(int basePath) {
        switch (basePath) {
            case 1:
                return "gamma-na.example/mwl";
            case 2:
                return "gamma-eu.example/mwl";
            case 3:
                return "gamma-fe.example/mwl";
            case 4:
                return "gamma-cn.example/mwl";
            default:
                throw null;
        }
    }

    public static String getMExternalProdBasePath(int basePath) {
        switch (basePath) {
            case 1:
                return "prod-na.example/mwl";
            case 2:
                return "prod-eu.example/mwl";
            case 3:
                return "prod-fe.example/mwl";
            case 4:
                return "prod-cn.example/mwl";
            default:
                throw null;
        }
    }

    /**
     * All four region codes share one path, but the switch still rejects any other code.
     */
    public static String getMInternalBetaBasePath(int basePath) {
        switch (basePath) {
            case 1:
            case 2:
            case 3:
            case 4:
                return "beta.example/mwl";
            default:
                throw null;
        }
    }

    public static SearchHint buildSearchHint(Context context, String id, int titleResId, int descriptionResId, String deepLinkAction) {
        SearchHint.SearchHintBuilderUsingContext builder = new SearchHint.SearchHintBuilderUsingContext(context);
        builder.id(id);
        builder.title(titleResId);
        builder.description(descriptionResId);
        return builder.deepLinkAction(deepLinkAction).build();
    }

    // Maps a BasePath name (NA, EU, FE, CN) to its 1-based value
    public static int valueOfBasePath(final String s) {
        // A null name is rejected before any comparison, so equals is never called on null.
        if (s == null) {
            throw new NullPointerException("Name is null");
        }
        if (s.equals("NA")) {
            return 1;
        }
        if (s.equals("EU")) {
            return 2;
        }
        if (s.equals("FE")) {
            return 3;
        }
        // The comparison is case-sensitive, so "cn" or any other name outside the four is rejected
        // with IllegalArgumentException.
        if (!s.equals("CN")) {
            throw new IllegalArgumentException("No enum constant com.amazon.weblab.mobile.service.BasePathProvider.BasePath."
                    .concat(s));
        }
        return 4;
    }

    // Maps a Flavor name (FTV, LAGUNA, HOYA, AOSP) to its 1-based value
    public static int valueOf(final String s) {
        if (s == null) {
            throw new NullPointerException("Name is null");
        }
        if (s.equals("FTV")) {
            return 1;
        }
        if (s.equals("LAGUNA")) {
            return 2;
        }
        if (s.equals("HOYA")) {
            return 3;
        }
        // The comparison is case-sensitive, so lowercase input must be uppercased first; for
        // example "laguna".toUpperCase() gives 2.
        if (!s.equals("AOSP")) {
            throw new IllegalArgumentException("No enum constant com.amazon.venezia.flavorutils.Flavor.".concat(s));
        }
        return 4;
    }
}
