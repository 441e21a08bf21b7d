/*
 * A checkbox preference whose only addition is a protected constructor that passes the context
 * straight through.
 */
package com.amazon.tv.settings.v2.wifi;

import android.content.Context;
import android.preference.CheckBoxPreference;

public final class AccessPoint extends CheckBoxPreference {
    protected AccessPoint(Context context) {
        super(context);
    }
}
