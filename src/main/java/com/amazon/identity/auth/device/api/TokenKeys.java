package com.amazon.identity.auth.device.api;

/**
 * Names of the tokens TokenManagement hands out, and of its options.
 */
public final class TokenKeys {
    /** The access token of the calling package. */
    static final String ACCESS_TOKEN = "com.amazon.dcp.sso.token.oauth.amazon.access_token";
    private static final String ACCESS_TOKEN_PREFIX = ACCESS_TOKEN + ".";

    private TokenKeys() {
    }

    /** The key of the access token issued to the given package. */
    public static String getAccessTokenKeyForPackage(String packageName) {
        return ACCESS_TOKEN_PREFIX + packageName;
    }

    /** The package an access token key was made for; null for a key of another kind. */
    static String getPackageForAccessTokenKey(String tokenKey) {
        if (tokenKey == null || !tokenKey.startsWith(ACCESS_TOKEN_PREFIX)
                || tokenKey.length() == ACCESS_TOKEN_PREFIX.length()) {
            return null;
        }
        return tokenKey.substring(ACCESS_TOKEN_PREFIX.length());
    }

    public static final class Options {
        /** Long option: a cached access token older than this many milliseconds is renewed. */
        public static final String OAuthAccessTokenTTLInMilliSec =
                "com.amazon.identity.auth.device.api.TokenKeys.Options.OAuthAccessTokenTTLInMilliSec";

        private Options() {
        }
    }
}
