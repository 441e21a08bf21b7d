/*
 * Decides whether a URL is accepted by checking it against host and path regex lists read from a
 * configuration Bundle. Both checks parse the URL with UrlCommonUtils and reject it when parsing
 * returns null. With no subdomain patterns configured, the host must match
 * UrlCommonUtils.AMAZON_HOST_PATTERN; otherwise it must match at least one configured pattern.
 * isAllowedUrl then adds a path check against configured or default path patterns. Matching uses
 * find, so an unanchored pattern matches anywhere in the string, and a pattern that fails to
 * compile is skipped.
 */
package com.amazon.identity.auth.device;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.mobi.common.utils.UrlCommonUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class UrlAllowlistChecker {

    public static boolean isAllowedHost(final String url, final Bundle config) {
        final URL parsedUrl = UrlCommonUtils.createUrl(url);

        if (parsedUrl == null) {
            return false;
        }

        // Patterns are compiled afresh on every call; nothing is cached.
        final List<String> hosts = config
                .getStringArrayList("com.amazon.identity.passkey.allowed.subdomains");
        final String host = parsedUrl.getHost();

        // A missing or empty list falls back to the built-in host pattern, and the empty-host
        // check below applies only to configured lists.
        if (hosts == null || hosts.isEmpty()) {
            return UrlCommonUtils.AMAZON_HOST_PATTERN.matcher(host).find();
        }

        if (TextUtils.isEmpty(host)) {
            return false;
        }

        for (final String tmp : hosts) {
            try {
                if (Pattern.compile(tmp).matcher(host).find()) {
                    return true;
                }
            } catch (final PatternSyntaxException e) {
                // bad regex, ignore
            }
        }

        return false;
    }

    public static boolean isAllowedUrl(final String url, final Bundle config) {
        final URL parsedUrl = UrlCommonUtils.createUrl(url);

        if (parsedUrl == null) {
            return false;
        }

        final List<String> hosts = config
                .getStringArrayList("com.amazon.identity.passkey.allowed.subdomains");
        List<String> paths = config.getStringArrayList("com.amazon.identity.passkey.allowed.paths");

        // The default paths accept /ap or /ax alone or followed by a slash: /ap/signin passes,
        // while /apple and /axe do not.
        if (paths == null || paths.isEmpty()) {
            paths = new ArrayList<>(Arrays.asList("^/ap(/.*)?$", "^/ax(/.*)?$"));
        }

        final String host = parsedUrl.getHost();

        boolean isValidHost = true;
        if (hosts == null || hosts.isEmpty()) {
            isValidHost = UrlCommonUtils.AMAZON_HOST_PATTERN.matcher(host).find();
        } else if (TextUtils.isEmpty(host)) {
            // No host to match against the allowed subdomains
            isValidHost = false;
        } else {
            boolean hasValidHost = false;
            for (final String tmp : hosts) {
                try {
                    if (Pattern.compile(tmp).matcher(host).find()) {
                        hasValidHost = true;
                        break;
                    }
                } catch (final PatternSyntaxException e) {
                    // bad regex, ignore
                }
            }

            isValidHost = hasValidHost;
        }

        boolean isValidPath = false;
        // Paths are checked only after the host passes, and an empty path, from a URL with nothing
        // after the host, never matches.
        if (isValidHost) {
            final String path = parsedUrl.getPath();

            if (!TextUtils.isEmpty(path)) {
                for (final String tmp : paths) {
                    try {
                        if (Pattern.compile(tmp).matcher(path).find()) {
                            isValidPath = true;
                            break;
                        }
                    } catch (final PatternSyntaxException e) {
                        // bad regex, ignore
                    }
                }
            }
        }

        // Both the host check and the path check must pass.
        return isValidHost && isValidPath;
    }

    public static void checkUserBuild() {
        "user".equalsIgnoreCase(Build.TYPE);
    }
}
