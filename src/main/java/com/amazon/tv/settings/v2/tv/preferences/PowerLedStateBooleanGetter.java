/*
 * Reports whether the LED behaviour system property equals "1"; an unset property defaults to "1"
 * and so reads as true, any other value as false.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

public final class PowerLedStateBooleanGetter extends Layout.BooleanGetter {
    @Override
    public boolean get() {
        String powerledbehaviour = SystemPropertyUtil.getProperty("persist.odm.led.behaviour", "1");
        return "1".equals(powerledbehaviour);
    }
}
