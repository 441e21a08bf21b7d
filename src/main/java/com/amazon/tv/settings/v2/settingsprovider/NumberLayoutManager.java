package com.amazon.tv.settings.v2.settingsprovider;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Number settings: value and range per setting id.
 */
public final class NumberLayoutManager extends DefaultLayoutManager {
    public final Map rangeMap = new HashMap();

    public NumberLayoutManager(Context context, NodeIdManager nodeIdManager) {
        super(context, nodeIdManager);
    }
}
