/*
 * Links the device time zone to the Alexa setting key "com.amazon.alexa.timezone". Reading returns
 * the process's default TimeZone id as an already-completed future, and values need no conversion.
 * An update sets the system time zone through AlarmManager, then stores the ordinal of the first
 * available time zone group containing that id in the global "time_zone_region" setting. The
 * callback reports success whether or not a group matched, and failure only for a null or "null"
 * value or a missing alarm service.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.app.AlarmManager;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.amazon.i18nadapter.TimeZoneGroup;
import com.amazon.i18nadapter.TimeZoneGroupUtil;
import com.amazon.tv.settings.v2.alexa.SettingChangeHandler;
import com.amazon.tv.util.Utils;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.TimeZone;

public final class TimeZoneSettingHandler extends SettingChangeHandler {
    public static final String TAG = Utils.safeTag("TimeZoneSettingHandler");

    @Override // com.amazon.tv.settings.v2.alexa.SettingChangeHandler
    public final String getAlexaSettingKey() {
        return "com.amazon.alexa.timezone";
    }

    public final ListenableFuture<String> getDeviceSettingValue(final Context context) {
        String timezoneId = TimeZone.getDefault().getID();
        if (timezoneId == null) {
            return Futures.immediateFuture(null);
        }
        return Futures.immediateFuture(timezoneId);
    }

    @Override // com.amazon.tv.settings.v2.alexa.SettingChangeHandler
    public final Object convertSettingValue(final String settingValue) {
        return settingValue;
    }

    public final void updateDeviceSetting(final Context context, final String settingValue, final SettingChangeHandler.Callback callback) {
        Log.i(TAG, "Received call to update the device timezone value; Value = " + settingValue);
        // The literal text "null" in any letter case is rejected the same way as a null reference,
        // e.g. "NULL" ends in the error branch below.
        if (settingValue != null && !"null".equalsIgnoreCase(settingValue)) {
            final AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                Log.e(TAG, "Timezone value not updated as Alarm service is not available");
                SettingChangeHandler.sendCallback(callback, false);
                return;
            }
            // AlarmManager.setTimeZone changes the system-wide time zone and needs the
            // SET_TIME_ZONE permission.
            alarmManager.setTimeZone(settingValue);
            Log.i(TAG, "Updating Time zone region");
            TimeZoneGroup[] timeZoneGroups = TimeZoneGroupUtil.getAvailableGroups();
            // The first matching group wins, so an id that belongs to several groups gets the
            // ordinal of the earliest group in the array.
            for (TimeZoneGroup timeZoneGroup : timeZoneGroups) {
                if (timeZoneGroup.isMember(settingValue)) {
                    int timeZoneGroupId = timeZoneGroup.getGroupIdOrdinal();
                    Settings.Global.putInt(context.getContentResolver(), "time_zone_region", timeZoneGroupId);
                    SettingChangeHandler.sendCallback(callback, true);
                    return;
                }
            }
            // No group matched: the time zone has already been set, so success is reported and
            // "time_zone_region" keeps its previous value.
            SettingChangeHandler.sendCallback(callback, true);
            return;
        }
        Log.e(TAG, "Timezone value is null or invalid; Cannot update timezone");
        SettingChangeHandler.sendCallback(callback, false);
    }

    /**
     * Because convertSettingValue returns its input unchanged, values reaching this overload are
     * the same Strings; the cast throws for any non-String value before an update is attempted or
     * the callback is invoked.
     */
    @Override // com.amazon.tv.settings.v2.alexa.SettingChangeHandler
    public final void updateDeviceSetting(final Context context, final Object settingValue, final SettingChangeHandler.Callback callback) {
        // The callback passed in is handed on, so callers of this overload get the result
        // through it.
        updateDeviceSetting(context, (String) settingValue, callback);
    }
}
