package com.amazon.identity.auth.device;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Parses the URLs a web flow visits, and recognises the one that ends it as cancelled (a query with
 * openid.mode=cancel).
 */
public final class UriParser {
    private UriParser() {
    }

    /** The URI; null for null or unparseable text. */
    public static URI parseUri(String url) {
        if (url == null) {
            return null;
        }
        try {
            return new URI(url);
        } catch (URISyntaxException e) {
            Logger.w("UriParser", "Cannot parse " + url);
            return null;
        }
    }

    public static URI parse(String url) {
        return parseUri(url);
    }

    public static boolean isCancelUri(URI uri) {
        if (uri == null || uri.getQuery() == null) {
            return false;
        }
        for (String param : uri.getQuery().split("&")) {
            if ("openid.mode=cancel".equals(param)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCancelUrl(URI uri) {
        return isCancelUri(uri);
    }
}
