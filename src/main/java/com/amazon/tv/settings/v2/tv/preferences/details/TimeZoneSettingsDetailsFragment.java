/*
 * Shows the current time zone, region, date and a clock that updates once a second. onResume fills
 * the zone name, date and region and then posts mAutoRefresh, which redraws the time and reposts
 * itself each second until onPause removes it. The region comes from the time_zone_region global
 * setting when it matches a group ordinal, and otherwise from the first group that contains the
 * default zone ID. When the Argon check passes, a feature flag decides whether an operator message
 * replaces the zone label.
 */
package com.amazon.tv.settings.v2.tv.preferences.details;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firetvlogica.features.registry.FireTvLogicaBoolFeatureType;
import com.amazon.i18nadapter.TimeZoneGroup;
import com.amazon.i18nadapter.TimeZoneGroupUtil;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.FireTVLogicaHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class TimeZoneSettingsDetailsFragment extends Fragment {
    /**
     * Static, so every instance uses the same value; the operator-message check passes it to the
     * Argon and feature lookups.
     */
    public static Context mContext;
    /**
     * Each run reposts itself one second later, so a single post keeps it going indefinitely; the
     * removeCallbacks in onPause is the only thing that stops it touching the view after the
     * fragment pauses.
     */
    public final Runnable mAutoRefresh = new Runnable() {
        public void run() {
            TimeZoneSettingsDetailsFragment.this.setTime();
            TimeZoneSettingsDetailsFragment.this.mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
        }
    };
    public String mDate;
    public Handler mHandler;
    public String mTime;
    public String mTimeZone;
    public View mView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler built with no arguments uses the looper of the thread calling onCreate, so the
        // refresh runs on that same UI thread and may update views.
        this.mHandler = new Handler();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mView = inflater.inflate(R.layout.timezone_settings_details, container, false);
        // Also called in onResume, so the message tracks flag changes made while the fragment was
        // away.
        refreshTimeZoneChangeDisallowedByOperatorMessage();
        return this.mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mHandler != null) {
            this.mHandler.removeCallbacks(this.mAutoRefresh);
        }
    }

    public void onResume() {
        super.onResume();
        Date now = Calendar.getInstance().getTime();
        // The daylight flag picks the summer or standard name for the current moment, and 1 is
        // TimeZone.LONG, giving the full name.
        this.mTimeZone = TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(now), 1, Locale.getDefault());
        this.mDate = DateFormat.getMediumDateFormat(getActivity().getApplicationContext()).format(now);
        TextView timeZoneLabel = (TextView) this.mView.findViewById(R.id.timezone_label);
        timeZoneLabel.setSelected(true);
        TextView date = (TextView) this.mView.findViewById(R.id.date_value);
        // -1 is returned when the setting is absent and skips the ordinal search.
        int tz_region = Settings.Global.getInt(getActivity().getContentResolver(), "time_zone_region", -1);
        TimeZoneGroup[] groups = TimeZoneGroupUtil.getAvailableGroups();
        String regionName = null;
        // Takes the first group whose ordinal equals the stored value.
        if (tz_region != -1) {
            int length = groups.length;
            int i = 0;
            while (true) {
                if (i < length) {
                    TimeZoneGroup group = groups[i];
                    if (group.getGroupIdOrdinal() == tz_region) {
                        regionName = group.getDisplayName();
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
        }
        // Falls back to zone-ID membership when the setting is unset or matches no group.
        if (regionName == null) {
            String timezone = TimeZone.getDefault().getID();
            int length2 = groups.length;
            int i2 = 0;
            while (true) {
                if (i2 >= length2) {
                    break;
                }
                TimeZoneGroup group2 = groups[i2];
                if (group2.isMember(timezone)) {
                    regionName = group2.getDisplayName();
                    break;
                }
                i2++;
            }
        }
        // If neither search finds a group, the region label keeps the visibility it has in the
        // layout.
        if (regionName != null) {
            TextView region = (TextView) this.mView.findViewById(R.id.timezone_region_label);
            region.setText(regionName);
            region.setVisibility(View.VISIBLE);
        }
        timeZoneLabel.setText(this.mTimeZone);
        date.setText(this.mDate);
        setTime();
        refreshTimeZoneChangeDisallowedByOperatorMessage();
        // setTime above already drew the current time, so posting now only starts the one-second
        // loop.
        this.mHandler.post(this.mAutoRefresh);
    }

    public void refreshTimeZoneChangeDisallowedByOperatorMessage() {
        // If the check fails, both views keep their current visibility.
        if (Utils.isArgonEnabled(mContext)) {
            Boolean show = FireTVLogicaHelper.getFireTvLogicaFeatureAccessor().getFeatureValue(FireTvLogicaBoolFeatureType.SHOW_TIME_ZONE_CHANGE_DISALLOWED_BY_OPERATOR_MESSAGE, FireTVLogicaHelper.getFireTvLogicaFeatureContext(mContext));
            TextView timezoneDisabledMessage = (TextView) this.mView.findViewById(R.id.time_zone_disabled_by_operator_message);
            TextView timezoneLabel = (TextView) this.mView.findViewById(R.id.timezone_label);
            // getFeatureValue returns a Boolean, so a null result would throw on unboxing;
            // INVISIBLE keeps the hidden view's space, so the layout does not shift.
            if (show.booleanValue()) {
                timezoneDisabledMessage.setVisibility(View.VISIBLE);
                timezoneLabel.setVisibility(View.INVISIBLE);
                return;
            }
            timezoneDisabledMessage.setVisibility(View.INVISIBLE);
            timezoneLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the skeleton H for a 24-hour clock and h for a 12-hour clock, and
     * getBestDateTimePattern orders the fields for the locale; for example, Locale.US with hms
     * gives h:mm:ss a.
     */
    public void setTime() {
        String dateTimeFormat;
        Date now = Calendar.getInstance().getTime();
        // Needs an attached activity, which holds while the refresh loop runs, because onPause
        // stops it.
        Context ctx = getActivity().getApplicationContext();
        Locale locale = Locale.getDefault();
        if (DateFormat.is24HourFormat(ctx)) {
            dateTimeFormat = DateFormat.getBestDateTimePattern(locale, "Hms");
        } else {
            dateTimeFormat = DateFormat.getBestDateTimePattern(locale, "hms");
        }
        this.mTime = new SimpleDateFormat(dateTimeFormat, locale).format(now);
        ((TextView) this.mView.findViewById(R.id.time_value)).setText(this.mTime);
    }
}
