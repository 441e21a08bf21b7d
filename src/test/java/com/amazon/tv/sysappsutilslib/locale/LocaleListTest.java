/*
 * Checks that LocaleListProvider lists the locales for a DeviceInfo built on the test application,
 * with US English first and each language named in its own language. It also checks LocaleUtils
 * turning a LocaleSetting into a code string and parsing it back. A single-locale code gives no
 * secondary list, and an empty code gives nothing.
 */
package com.amazon.tv.sysappsutilslib.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazon.tv.config.DeviceInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleListTest {
    @Test
    public void streamingDeviceListsItsLanguagesWithTheirOwnNames() {
        Context context = RuntimeEnvironment.getApplication();
        List<LocaleInfo> locales = new LocaleListProvider(context, false)
                .getAllLocalesByDevice(new DeviceInfo(context, false));

        // The first entry is US English, titled "English" in region "United States".
        LocaleInfo first = locales.get(0);
        assertEquals(Locale.US, first.getLocaleSetting().getPrimaryLocale());
        assertEquals("English", first.getTitle());
        assertEquals("United States", first.getRegionName());
        LocaleInfo german = null;
        for (LocaleInfo info : locales) {
            // Skips DLS pair entries, so the plain German setting is picked; if there are several
            // matches the last one wins, and if there are none, german stays null and the next
            // line throws.
            if (Locale.GERMANY.equals(info.getLocaleSetting().getPrimaryLocale()) && !info.getLocaleSetting().isDLSPair()) {
                german = info;
            }
        }
        assertEquals("Deutsch", german.getTitle());
        assertEquals("Deutschland", german.getRegionName());
        // The heading is given in German as well.
        assertEquals("Menüs und Text", german.getMenusAndTextHeading());
    }

    @Test
    public void localeCodeRoundTripsAndEmptyCodeGivesNothing() {
        // Primary en-US with one secondary locale, es-US.
        LocaleSetting pair = new LocaleSetting(Locale.US, Arrays.asList(Locale.forLanguageTag("es-US")));
        String code = LocaleUtils.getLocaleCode(pair);
        // The code joins the primary and the secondary tags with "/".
        assertEquals("en-US/es-US", code);
        // Parsing the code gives back a LocaleSetting equal to the original.
        assertEquals(pair, LocaleUtils.getLocaleSettingFromCode(code));
        // A code with no "/" gives a null secondary list, not an empty one.
        assertTrue(LocaleUtils.getLocaleSettingFromCode("fr-FR").getSecondaryLocales() == null);
        // An empty code gives null instead of a setting.
        assertNull(LocaleUtils.getLocaleSettingFromCode(""));
    }
}
