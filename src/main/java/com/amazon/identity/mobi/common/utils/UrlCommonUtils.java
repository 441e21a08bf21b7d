/*
 * URL helpers: one builds a java.net.URL and returns null with a log entry on bad input, and one
 * checks whether a URL's host belongs to a fixed set of domains matched by three host patterns.
 */
package com.amazon.identity.mobi.common.utils;

import android.text.TextUtils;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public final class UrlCommonUtils {
    /**
     * A match needs the label to be the whole host or to follow a dot, and the listed suffix must
     * end the host, so a host that only contains the name elsewhere does not match.
     */
    public static final Pattern AMAZON_HOST_PATTERN = Pattern.compile("(^|\\.)amazon\\.(ae|ca|cn|com|de|eg|es|eu|fr|in|it|ie|nl|pl|sa|se|sg|cl|co\\.(jp|uk|za)|com\\.(au|br|mx|sg|tr|co|ng|be))$");
    public static final Pattern AUDIBLE_HOST_PATTERN = Pattern.compile("(^|\\.)audible\\.(com|co\\.uk|de|fr|ca|in|it|es|co\\.jp|com\\.au|com\\.br)$");
    public static final Pattern PRIME_VIDEO_HOST_PATTERN = Pattern.compile("(^|\\.)primevideo\\.com$");

    public static URL createUrl(String urlStr) {
        // Null or empty input returns null without logging.
        if (TextUtils.isEmpty(urlStr)) {
            return null;
        }
        try {
            final URL url = new URL(urlStr);
            return url;
        } catch (MalformedURLException e) {
            // Malformed input is logged and mapped to null, so callers must check for null instead
            // of catching an exception.
            Log.e("UrlCommonUtils", "Failed to construct URL object.", e);
            return null;
        }
    }

    public static boolean isAmazonOwnedDomain(String urlStr) {
        String host;
        try {
            // An unparseable URL counts as not owned and returns false.
            host = new URL(urlStr).getHost();
        } catch (MalformedURLException unused) {
            return false;
        }
        // The check passes if any one of the three patterns finds a match. Each pattern is
        // anchored at the end of the host, so find only matches the host's tail.
        return host != null ? AMAZON_HOST_PATTERN.matcher(host).find() || PRIME_VIDEO_HOST_PATTERN.matcher(host).find() || AUDIBLE_HOST_PATTERN.matcher(host).find() : false;
    }
}
