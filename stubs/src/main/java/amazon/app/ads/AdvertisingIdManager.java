// Stand-in for amazon.app.ads.AdvertisingIdManager (the device's advertising id system service,
// "AdvertisingIdManagerService", absent here): the advertising id and the limit-tracking flag in
// Settings.Secure ("advertising_id", "limit_ad_tracking"), the cookie consent in Settings.Secure too.
package amazon.app.ads;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import java.util.UUID;

public class AdvertisingIdManager {
    /** Name of the system service (Context.getSystemService). */
    public static final String SERVICE_NAME = "AdvertisingIdManagerService";
    public static final String KEY_ADVERTISING_ID = "advertising_id";
    public static final String KEY_LIMIT_AD_TRACKING = "limit_ad_tracking";
    private static final String CC = "cookie_consent_";

    private final ContentResolver mResolver;

    public AdvertisingIdManager(Context context) {
        mResolver = context.getContentResolver();
    }

    /** Replaces the advertising id with a fresh random one. */
    public void resetAdIdInfo() {
        Settings.Secure.putString(mResolver, KEY_ADVERTISING_ID, UUID.randomUUID().toString());
    }

    public void setLimitAdTracking(boolean limit) {
        Settings.Secure.putInt(mResolver, KEY_LIMIT_AD_TRACKING, limit ? 1 : 0);
    }

    public CookieConsent getCookieConsent() {
        return CookieConsent.builder()
                .setCookieConsentGlobal(Settings.Secure.getString(mResolver, CC + "global"))
                .setAVL(Settings.Secure.getString(mResolver, CC + "avl"))
                .setGVL(Settings.Secure.getString(mResolver, CC + "gvl"))
                .setExpiration(Settings.Secure.getLong(mResolver, CC + "expiration", 0L))
                .setProtocolMajorVersion(Settings.Secure.getInt(mResolver, CC + "protocol_major", 0))
                .setProtocolMinorVersion(Settings.Secure.getInt(mResolver, CC + "protocol_minor", 0))
                .setCookieConsentStringMajorVersion(Settings.Secure.getInt(mResolver, CC + "string_major", 0))
                .setCookieConsentStringMinorVersion(Settings.Secure.getInt(mResolver, CC + "string_minor", 0))
                .setCookieConsentRevision(Settings.Secure.getInt(mResolver, CC + "revision", 0))
                .build();
    }

    public void setCookieConsent(CookieConsent consent) {
        if (consent == null) {
            return;
        }
        Settings.Secure.putString(mResolver, CC + "global", consent.getCookieConsentGlobal());
        Settings.Secure.putString(mResolver, CC + "avl", consent.getAVL());
        Settings.Secure.putString(mResolver, CC + "gvl", consent.getGVL());
        Settings.Secure.putLong(mResolver, CC + "expiration", consent.getExpiration());
        Settings.Secure.putInt(mResolver, CC + "protocol_major", consent.getProtocolMajorVersion());
        Settings.Secure.putInt(mResolver, CC + "protocol_minor", consent.getProtocolMinorVersion());
        Settings.Secure.putInt(mResolver, CC + "string_major", consent.getCookieConsentStringMajorVersion());
        Settings.Secure.putInt(mResolver, CC + "string_minor", consent.getCookieConsentStringMinorVersion());
        Settings.Secure.putInt(mResolver, CC + "revision", consent.getCookieConsentRevision());
    }
}
