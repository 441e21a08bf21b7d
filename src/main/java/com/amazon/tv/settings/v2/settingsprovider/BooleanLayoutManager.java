/*
 * Caches one BooleanGetter per setting id, and each getter reads the shared values map on every
 * call, so putting a new value there changes what the switch shows next time without making a new
 * getter.
 */
package com.amazon.tv.settings.v2.settingsprovider;

import android.content.Context;

import com.amazon.tv.settingslib.Layout;

import java.util.HashMap;
import java.util.Map;

/**
 * Boolean settings: state per setting id and the switch getters showing it.
 */
public final class BooleanLayoutManager {
    public final Context mContext;
    public final NodeIdManager mNodeIdManager;
    /**
     * Maps setting id to state; a getter treats only Boolean.TRUE as on, so a missing id or a
     * non-Boolean value shows as off.
     */
    public final Map values = new HashMap();
    public final Map booleanGetterMap = new HashMap();

    public BooleanLayoutManager(Context context, NodeIdManager nodeIdManager) {
        mContext = context;
        mNodeIdManager = nodeIdManager;
    }

    public final Layout.BooleanGetter currentValueGetter(final String settingId) {
        Layout.BooleanGetter getter = (Layout.BooleanGetter) booleanGetterMap.get(settingId);
        if (getter == null) {
            getter = new Layout.BooleanGetter() {
                @Override
                public boolean get() {
                    return Boolean.TRUE.equals(values.get(settingId));
                }
            };
            booleanGetterMap.put(settingId, getter);
        }
        return getter;
    }
}
