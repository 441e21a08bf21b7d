/*
 * Reports true only when the property equals exactly "y". Any other value reads as false.
 */
package com.amazon.tv.settings.v2.tv.device;

import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

public final class UsbDebuggingGetter extends Layout.BooleanGetter {
    @Override
    public boolean get() {
        return SystemPropertyUtil.getProperty("persist.sys.usb.debugging").equals("y");
    }
}
