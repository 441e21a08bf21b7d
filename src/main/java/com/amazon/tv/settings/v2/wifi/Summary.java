/*
 * Maps a Wi-Fi connection state to display text by using the state's ordinal as an index into a
 * string-array resource.
 */
package com.amazon.tv.settings.v2.wifi;

import android.content.Context;
import android.net.NetworkInfo;

import com.amazon.tv.settings.v2.R;

public final class Summary {

    /**
     * Get the summary based on the current WiFi state
     */
    public static String get(Context context, NetworkInfo.DetailedState state) {
        String stateText = null;
        String[] wifiStatus = context.getResources().getStringArray(R.array.wifi_status);
        final int index = state.ordinal();

        // Yields null when the ordinal is past the array's end or the entry is empty; for example,
        // ordinal 5 against a 4-entry array returns null.
        if (index < wifiStatus.length && wifiStatus[index].length() != 0) {
            // Each entry is treated as a format pattern with one null argument.
            stateText = String.format(wifiStatus[index], (Object) null);
        }
        return stateText;
    }
}
