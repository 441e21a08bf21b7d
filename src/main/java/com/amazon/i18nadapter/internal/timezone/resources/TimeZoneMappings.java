package com.amazon.i18nadapter.internal.timezone.resources;

import java.util.ListResourceBundle;

/**
 * Countries presented as a single time zone although the zone database lists several ids for them (keyed by
 * ISO 3166 country code). Other countries list every zone of the country.
 */
public class TimeZoneMappings extends ListResourceBundle {
    private static final Object[][] CONTENTS = {
            {"CN", "Asia/Shanghai"},
            {"DE", "Europe/Berlin"},
            {"IN", "Asia/Kolkata"},
            {"MY", "Asia/Kuala_Lumpur"},
            {"UA", "Europe/Kiev"},
            {"UZ", "Asia/Tashkent"},
    };

    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }
}
