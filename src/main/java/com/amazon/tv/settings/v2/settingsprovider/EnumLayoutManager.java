/*
 * Adds each enum setting's option list to the base manager, so the value getter can turn a stored
 * option id into that option's title; values holds the selected option id, and supportedValuesMap
 * holds a List of SettingData options per setting id.
 */
package com.amazon.tv.settings.v2.settingsprovider;

import android.content.Context;

import com.amazon.tv.settingslib.Layout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enum settings: the selected option id per setting id, the options, and option id to setting id.
 */
public final class EnumLayoutManager extends DefaultLayoutManager {
    public final Map supportedValuesMap = new HashMap();
    public final Map enumIdToSettingId = new HashMap();

    public EnumLayoutManager(Context context, NodeIdManager nodeIdManager) {
        super(context, nodeIdManager);
    }

    /** Shows the title of the selected option. */
    @Override
    public Layout.StringGetter currentValueGetter(final String settingId) {
        Layout.StringGetter getter = (Layout.StringGetter) stringGetterMap.get(settingId);
        if (getter == null) {
            getter = new Layout.StringGetter() {
                @Override
                public String get() {
                    final Object selected = values.get(settingId);
                    final List options = (List) supportedValuesMap.get(settingId);
                    if (options != null) {
                        for (Object option : options) {
                            // Compares each option's own setting id with the selected id, and the
                            // first match wins: a selected "hdmi" with an option whose id is
                            // "hdmi" and whose title is "HDMI" shows "HDMI".
                            if (option != null && ((SettingData) option).getSettingId().equals(selected)) {
                                return ((SettingData) option).getTitle();
                            }
                        }
                    }
                    // With no option list or no match, the raw selected id is shown; an unset
                    // value shows an empty string.
                    return selected == null ? "" : String.valueOf(selected);
                }
            };
            stringGetterMap.put(settingId, getter);
        }
        return getter;
    }
}
