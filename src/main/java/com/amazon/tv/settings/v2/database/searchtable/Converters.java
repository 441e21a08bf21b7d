/*
 * Converts text read from the search hint table back into Java values: a ";"-separated string
 * becomes a list, a JSON object becomes a string map, and an enum name becomes a SourceType. Null,
 * empty, unparsable or unknown input yields an empty list, an empty map or UNKNOWN rather than an
 * exception.
 */
package com.amazon.tv.settings.v2.database.searchtable;

import android.util.Log;

import com.amazon.tv.settings.search.SourceType;
import com.amazon.tv.settings.v2.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class Converters {
    public static final String TAG = Utils.getSafeTag("Converters");

    /**
     * Splits on ";" and trims each piece, so "a; b" gives ["a", "b"]. String.split drops trailing
     * empty pieces but keeps inner ones, so "a;;b" gives ["a", "", "b"].
     */
    public static List<String> toList(final String input) {
        if (input == null || input.isEmpty()) {
            return Collections.emptyList();
        }
        return Arrays.stream(input.split(";")).map(String::trim).collect(Collectors.toList());
    }

    public static Map<String, String> toMap(final String input) {
        if (input == null || input.isEmpty()) {
            return Collections.emptyMap();
        }
        try {
            Type stringStringMap = new TypeToken<HashMap<String, String>>() {
            }.getType();
            // Any parse failure is caught below and logged, and the caller gets an empty map.
            return new Gson().fromJson(input, stringStringMap);
        } catch (Exception e) {
            Log.e(TAG, "Error converting deepLinkExtras", e);
            return Collections.emptyMap();
        }
    }

    public static SourceType toSourceType(final String stringValue) {
        try {
            // Only IllegalArgumentException is caught, so a null name still throws
            // NullPointerException from valueOf.
            return SourceType.valueOf(stringValue);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Unknown sourceType: " + stringValue);
            return SourceType.UNKNOWN;
        }
    }
}
