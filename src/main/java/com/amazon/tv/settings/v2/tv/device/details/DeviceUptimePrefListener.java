/*
 * Keeps the uptime row of the system details screen current: once registered on the uptime
 * helper's preferences, each preference change re-reads the stored total and passes it to the
 * fragment's render method.
 */
package com.amazon.tv.settings.v2.tv.device.details;

import android.content.SharedPreferences;
import android.util.Log;

import javax.annotation.Nonnull;

public final class DeviceUptimePrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SystemDetailsFragment fragment;

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(@Nonnull SharedPreferences sharedPreferences, @Nonnull String key) {
        Log.i(SystemDetailsFragment.TAG, "onSharedPreferenceChanged: Uptime changed");
        // The changed key is ignored, so a write to any key in this preference file re-reads the
        // total; a missing entry renders as zero.
        this.fragment.renderDeviceUptime(this.fragment.mDeviceUptimeHelper.mSharedPreferences.getLong("TOTAL_SYSTEM_UPTIME", 0L));
    }

    public DeviceUptimePrefListener(SystemDetailsFragment fragment) {
        this.fragment = fragment;
    }
}
