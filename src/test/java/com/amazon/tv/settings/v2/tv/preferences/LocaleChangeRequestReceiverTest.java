/*
 * Broadcasts a locale change request and polls the secure primary-locale setting until it equals
 * the requested code or the time runs out. An offered code should be applied and an unknown one
 * ignored. requestAndRead is package-visible, so DynamicLocaleConfigTest reuses it.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Settings;

import com.amazon.tv.settings.v2.tv.applications.ScreenHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another app asks for a locale by its code (com.amazon.tv.settings.LOCALE_CHANGE_REQUEST): only a locale the device offers is applied. */
@RunWith(RobolectricTestRunner.class)
public class LocaleChangeRequestReceiverTest {
    static String requestAndRead(String code, long waitMs) {
        ScreenHost.app().sendBroadcast(new Intent("com.amazon.tv.settings.LOCALE_CHANGE_REQUEST")
                .putExtra("newLocaleToUpdate", code));
        long end = System.currentTimeMillis() + waitMs;
        // A matching value ends the wait early. A request that is not applied keeps polling for
        // the full time.
        while (System.currentTimeMillis() < end && !code.equals(primaryLocale())) {
            ScreenHost.idle();
        }
        return primaryLocale();
    }

    static String primaryLocale() {
        return Settings.Secure.getString(ScreenHost.app().getContentResolver(), "device_primary_locale");
    }

    @Test
    public void offeredLocaleIsApplied() {
        assertEquals("es-US", requestAndRead("es-US", 3000));
    }

    @Test
    public void unknownLocaleIsIgnored() {
        requestAndRead("es-US", 3000);
        // The locale is set to es-US first, so an ignored request leaves that value. The short
        // wait keeps this negative case quick.
        assertEquals("es-US", requestAndRead("xx-YY", 300));
    }
}
