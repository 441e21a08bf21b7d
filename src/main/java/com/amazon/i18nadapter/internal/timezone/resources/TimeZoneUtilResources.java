package com.amazon.i18nadapter.internal.timezone.resources;

import java.util.ListResourceBundle;

/**
 * Time zone display patterns. Arguments: {0} number of zones in the country, {1} country name, {2} Java display
 * name, {3} ICU zone name, {4} zone id. A country with one zone shows the Java name (e.g. "India Standard Time"); a
 * country with several shows the generic zone name after the country (or after the city for ambiguous zones).
 */
public class TimeZoneUtilResources extends ListResourceBundle {
    private static final Object[][] CONTENTS = {
            {"zone.display.format.long.pattern", "{0,choice,0#{2}|1#{2}|1<{1} - {3}}"},
            {"zone.display.format.short.pattern", "{0,choice,0#{1}|1#{1}|1<{1} - {3}}"},
            {"exemplar.location.name.for.asia.jerusalem", "Jerusalem"},
    };

    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }
}
