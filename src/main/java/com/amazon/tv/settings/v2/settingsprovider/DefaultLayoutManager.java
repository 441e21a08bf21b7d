package com.amazon.tv.settings.v2.settingsprovider;

import android.content.Context;

import com.amazon.tv.settingslib.Layout;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the current values of settings of one type and the getters that show them.
 */
public class DefaultLayoutManager {
    public final Context mContext;
    public final NodeIdManager mNodeIdManager;
    public final Map values = new HashMap();
    public final Map stringGetterMap = new HashMap();

    public DefaultLayoutManager(Context context, NodeIdManager nodeIdManager) {
        mContext = context;
        mNodeIdManager = nodeIdManager;
    }

    /** A getter showing the stored value of the setting; one getter per setting id. */
    public Layout.StringGetter currentValueGetter(final String settingId) {
        Layout.StringGetter getter = (Layout.StringGetter) stringGetterMap.get(settingId);
        if (getter == null) {
            getter = new Layout.StringGetter() {
                @Override
                public String get() {
                    final Object value = values.get(settingId);
                    return value == null ? "" : String.valueOf(value);
                }
            };
            stringGetterMap.put(settingId, getter);
        }
        return getter;
    }
}
