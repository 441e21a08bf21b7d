/*
 * Builds a time formatter showing hours, minutes and seconds, with field order and separators
 * taken from the default locale's best pattern and a 24-hour or 12-hour clock chosen by the device
 * setting.
 */
package com.amazon.tv.settings.v2;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateTimeUtils {
    public static DateFormat getTimeWithSecondsFormat(Context context) {
        Locale locale = Locale.getDefault();
        String pattern = android.text.format.DateFormat.is24HourFormat(context) ? android.text.format.DateFormat.getBestDateTimePattern(locale, "Hms") : android.text.format.DateFormat.getBestDateTimePattern(locale, "hms");
        return new SimpleDateFormat(pattern, locale);
    }
}
