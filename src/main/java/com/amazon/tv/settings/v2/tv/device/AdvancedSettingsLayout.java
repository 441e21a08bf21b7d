/*
 * Holds the context and device info that the advanced settings screen is built from, along with
 * the getter that builds it; the getter is created during construction with a reference back to
 * this object.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.Context;

import com.amazon.tv.config.DeviceInfo;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class AdvancedSettingsLayout {
    public final AdvancedSettingsLayoutGetter mLayoutGetter = new AdvancedSettingsLayoutGetter(this);

    public final Context mContext;
    public final DeviceInfo mDeviceInfo;
}
