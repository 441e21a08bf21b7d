package com.amazon.storage.rro.commons.utils;

import android.util.Log;

import com.amazon.storage.rro.Utils;
import com.amazon.storage.rro.client.models.InstallationInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.Optional;

import lombok.NonNull;

public final class InstallationInfoSerializer {
    public static final String TAG = Utils.getSafeTag("InstallationInfoSerializer");
    /**
     * Built once and shared across all calls; Gson instances hold no per-call state, so concurrent
     * use is fine.
     */
    public static final Gson mGson = new GsonBuilder().create();

    /**
     * Serializes the information in an InstallationInfo object to a JSON string.
     *
     * @param infoObject the object to serialize.
     * @return the JSON representation of the object.
     */
    public static String toJson(@NonNull final InstallationInfo infoObject) {
        return mGson.toJson(infoObject);
    }

    /**
     * Parses a JSON string into an InstallationInfo object.
     *
     * @param infoString the JSON to parse.
     * @return the parsed object, or empty if the string is blank, unparsable or missing required fields.
     */
    public static Optional<InstallationInfo> deserialize(final String infoString) {
        // A whitespace-only string returns empty without invoking Gson; a null string would throw
        // here, so callers must pass non-null.
        if (infoString.trim().isEmpty()) {
            return Optional.empty();
        }
        try {
            // Gson returns null for input such as "null", which the following check turns into an
            // empty result rather than a NullPointerException.
            InstallationInfo info = mGson.fromJson(infoString, InstallationInfo.class);
            Log.i(TAG, "Serialized Installation info: " + info);
            // Parsed objects that fail isValid are rejected the same way as unparsable text, so
            // callers cannot tell the two apart.
            if (info != null && info.isValid()) {
                Log.i(TAG, "Installation info is valid.");
                return Optional.of(info);
            }
            Log.w(TAG, "Unable to deserialize installation info for string: " + infoString
                    + " or missing required fields");
            return Optional.empty();
        } catch (JsonParseException e) {
            Log.w(TAG, "Error deserializing installation info for string: " + infoString, e);
            return Optional.empty();
        }
    }
}
