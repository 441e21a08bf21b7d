package com.amazon.i18nadapter.internal.timezone.resources;

import java.util.ListResourceBundle;

/**
 * Time zone display patterns. Arguments: {0} number of zones in the country, {1} country name, {2} Java display
 * name, {3} ICU zone name, {4} zone id. A country with several zones shows the zone name after the country.
 */
public class TimeZoneUtilResources extends ListResourceBundle {
    private static final Object[][] CONTENTS = {
            {"zone.display.format.long.pattern", "{0,choice,0#{3}|1#{3}|1<{1} - {3}}"},
            {"zone.display.format.short.pattern", "{0,choice,0#{1}|1#{1}|1<{1} - {3}}"},
            {"exemplar.location.name.for.asia.jerusalem", "Jerusalem"},
    };

    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }
}
