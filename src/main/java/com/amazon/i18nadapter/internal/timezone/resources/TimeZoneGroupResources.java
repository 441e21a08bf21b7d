/*
 * Supplies display names for time zone groups as a ResourceBundle, keyed by lower-case ids such as
 * "europe". getString on any other key throws MissingResourceException.
 */
package com.amazon.i18nadapter.internal.timezone.resources;

import java.util.ListResourceBundle;

/**
 * Display names of the time zone groups, keyed by the lower-cased group id.
 */
public class TimeZoneGroupResources extends ListResourceBundle {
    private static final Object[][] CONTENTS = {
            {"north_america", "North America"},
            {"south_america", "South America"},
            {"atlantic_ocean", "Atlantic Ocean"},
            {"europe", "Europe"},
            {"africa", "Africa"},
            {"indian_ocean", "Indian Ocean"},
            {"asia", "Asia"},
            {"australia", "Australia"},
            {"pacific_ocean", "Pacific Ocean"},
            {"antarctica", "Antarctica"},
    };

    @Override
    protected Object[][] getContents() {
        // Returns the shared array itself, which ListResourceBundle reads to build its lookup
        // table.
        return CONTENTS;
    }
}
