package com.amazon.dpc.settings.contracts;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * {@code PrivacySettingsContract} holds the values for the various privacy settings.
 */
public final class PrivacySettingsContract {

    /**
     * {@code Paths} is the container for all the URIs to the various privacy settings.
     */
    public static final class Paths {

        /**
         * {@code ADVERTISING_SETTINGS_PATH} exposes the state of advertising permission.
         */
        public static final Uri ADVERTISING_SETTINGS_PATH =
                buildUri("com.amazon.dpc.settings.advertising");

        /**
         * {@code USAGE_SETTINGS_PATH} exposes the state of usage information permission.
         */
        public static final Uri USAGE_SETTINGS_PATH =
                buildUri("com.amazon.dpc.settings.usage");

        /**
         * {@code COOKIE_CONSENT_PATH} exposes the state of cookie consent.
         */
        public static final Uri COOKIE_CONSENT_PATH =
                buildUri("com.amazon.dpc.settings.cookieconsent");

        /**
         * @return {@link Uri} that is relative to the supplied {@code authority}.
         */
        private static Uri buildUri(final String authority) {
            final Uri.Builder builder = new Uri.Builder();
            builder.scheme(ContentResolver.SCHEME_CONTENT);
            builder.authority(authority);
            builder.path("settings");
            return builder.build();
        }
    }
}
