/*
 * Holds the far-field section deserialized by Gson and resolves its localized texts. The image URL
 * is a plain string, while each text is kept as a raw JsonElement that should be an object keyed
 * by language tag. The text getters pass their element to getLocalizedText. It looks for the
 * device's tag, falls back to en-US, and returns an empty string when neither holds a primitive
 * value.
 */
package com.amazon.tv.settings.v2.alexa.farfield;

import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FarFieldConfigModel {
    public static final String TAG = Utils.getSafeTag("FarFieldConfigModel");
    @SerializedName("far_field_image_url")
    private String mFarFieldImageUrl;
    @SerializedName("far_field_main_text")
    private JsonElement mFarFieldMainText;
    @SerializedName("far_field_secondary_text")
    private JsonElement mFarFieldSecondaryText;

    public final String getFarFieldImageUrl() {
            return mFarFieldImageUrl;
    }

    public final String getFarFieldMainText() {
        return getLocalizedText(mFarFieldMainText, "main text");
    }

    public final String getFarFieldSecondaryText() {
        return getLocalizedText(mFarFieldSecondaryText, "secondary text");
    }

    /**
     * Never returns null: a null, JSON null or non-object element, or a lookup that fails on both
     * tags, yields an empty string.
     */
    public static String getLocalizedText(JsonElement element, String description) {
       if (element == null || element instanceof JsonNull) {
           Log.e(TAG, "FarField " + description + " is null");
           return "";
       }

       if (!(element instanceof JsonObject)) {
            Log.e(TAG, "FarField " + description + " is not a JSON object" );
            return "";
        }

        JsonObject json = element.getAsJsonObject();

        String deviceLocale = Locale.getDefault().toLanguageTag();

        JsonElement text = null;
        Set<Map.Entry<String, JsonElement>> entries = json.entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            // The match is exact and case-sensitive. With device tag de-DE and keys en-US and de,
            // the de entry is skipped and the en-US value is returned.
            if (entry.getKey().equals(deviceLocale)) {
                text = entry.getValue();
                break;
            }
        }

        if (text != null && text instanceof JsonPrimitive) {
            String result = text.getAsString();
            return result;
        } else {
            Log.w(TAG, "FarField " + description + " not found for " + deviceLocale + "; using default");
            text = json.get("en-US");
            if (text != null && text instanceof JsonPrimitive) {
                String result = text.getAsString();
                return result;
            } else {
                return "";
            }
        }
    }
}
