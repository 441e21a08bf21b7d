/*
 * Handles the outcome of an Arcus config sync for dynamic locales and turns the JSON into a list
 * of LocaleInfo entries. On success it parses the fetched object. On failure it parses the default
 * config text given to the constructor instead. In both cases the list is written into the shared
 * DynamicLocaleConfig and Utils.storeLocales is called with that config's application context.
 * Each path records an arcusSyncCounter metric: succeeded, failed, or parsing failed (the last
 * from processConfig).
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.arcusconfig.ArcusConfigManagerSyncTask;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsutilslib.locale.LocaleInfo;
import com.amazon.tv.sysappsutilslib.locale.LocaleSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DynamicLocaleConfigArcusSyncCallback implements ArcusConfigManagerSyncTask.ArcusConfigManagerSyncTaskCallback {
    public static final String TAG = Utils.getSafeTag("DynamicLocaleConfigArcusSyncCallback");
    /**
     * JSON text that is parsed only in onFailure. It must hold a "DynamicLocaleList" array, or the
     * fallback yields an empty list.
     */
    public final String mDefaultConfig;
    public final Context mContext;
    public final DynamicLocaleConfig mDynamicLocaleConfig;

    public DynamicLocaleConfigArcusSyncCallback(Context contextToUse, DynamicLocaleConfig localeConfig, String defaultConfig) {
        this.mContext = contextToUse;
        this.mDynamicLocaleConfig = localeConfig;
        this.mDefaultConfig = defaultConfig;
    }

    @Override
    public final void onSuccess(JSONObject dynamicLocaleConfig) {
        Log.i(TAG, "Dynamic locales config fetched successfully.");
        MinervaMetricHelper.recordCounterMetrics(this.mContext, "5f68roj5", "tltt/2/02330400", "arcusSyncCounter", Collections.singletonList(Pair.create("arcusSyncKey", "ArcusSyncSucceeded")));
        // Replaces whatever list the shared config held. If parsing broke partway, this is the
        // partial list processConfig returns.
        this.mDynamicLocaleConfig.mDynamicLocaleList = processConfig(dynamicLocaleConfig);
        Utils.storeLocales(this.mDynamicLocaleConfig.mApplicationContext);
    }

    @Override
    public final void onFailure(Exception exception) {
        Log.e(TAG, "Failed to fetch dynamic locale config.", exception);
        try {
            // Fall back to the bundled default config
            this.mDynamicLocaleConfig.mDynamicLocaleList = processConfig(new JSONObject(this.mDefaultConfig));
            Utils.storeLocales(this.mDynamicLocaleConfig.mApplicationContext);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create Json out of default config.", e);
        }
        // Recorded after the fallback attempt, whether or not the default config could be parsed.
        MinervaMetricHelper.recordCounterMetrics(this.mContext, "5f68roj5", "tltt/2/02330400", "arcusSyncCounter", Collections.singletonList(Pair.create("arcusSyncKey", "ArcusSyncFailed")));
    }

    /**
     * Never throws JSONException. Any parse error is logged and counted, and the entries built
     * before it are returned, e.g. a bad third entry gives a list of two. Each entry needs
     * "primaryLocale", "title", "region" and "metricName"; the other keys are optional.
     */
    public final ArrayList<LocaleInfo> processConfig(JSONObject configuration) {
        Context contextToUse = this.mContext;
        Resources resources = contextToUse.getResources();
        ArrayList<LocaleInfo> dynamicLocaleList = new ArrayList<>();
        try {
            Log.d(TAG, "Dynamic locale config:" + configuration.toString());
            // With org.json, a missing or non-array key throws here instead of returning null, so
            // it ends in the catch with an empty list.
            JSONArray configArray = configuration.getJSONArray("DynamicLocaleList");
            if (configArray == null) {
                Log.i(TAG, "Dynamic locales is empty");
                return dynamicLocaleList;
            }
            int len = configArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject localeJson = configArray.getJSONObject(i);
                // forLanguageTag takes a BCP 47 tag such as "en-US" and ignores ill-formed subtags
                // rather than throwing.
                Locale primaryLocale = Locale.forLanguageTag(localeJson.getString("primaryLocale"));
                LocaleSetting localeSetting = LocaleSetting.builder().primaryLocale(primaryLocale).build();
                String title = localeJson.getString("title");
                // The accessibility title falls back to the entry's own title.
                String titleDescription = localeJson.optString("titleAccessibilityDescription", title);
                String menusAndTextHeading = localeJson.optString("menusTextHeading", resources.getString(R.string.ENGLISH_US_menus_and_text_heading));
                // The description default is the English US resource string, not this entry's
                // menusTextHeading. An entry that sets only the heading still gets the English
                // description.
                String menusAndTextHeadingDescription = localeJson.optString("menusTextHeadingAccessibilityDescription", resources.getString(R.string.ENGLISH_US_menus_and_text_heading));
                String alexaVoiceHeading = localeJson.optString("alexaVoiceHeading", resources.getString(R.string.ENGLISH_US_alexa_voice_heading));
                String alexaVoiceHeadingDescription = localeJson.optString("alexaVoiceHeadingAccessibilityDescription", resources.getString(R.string.ENGLISH_US_alexa_voice_heading));
                // The title also serves as the menus-and-text language name, and "placeAfter" is
                // the only optional key in this chain.
                LocaleInfo localeInfo = LocaleInfo.builder().localeSetting(localeSetting).title(title).menusAndTextLanguage(title).regionName(localeJson.getString("region")).menusAndTextHeading(menusAndTextHeading).alexaVoiceHeading(alexaVoiceHeading).menusAndTextHeadingAccessibilityDescription(menusAndTextHeadingDescription).alexaVoiceHeadingAccessibilityDescription(alexaVoiceHeadingDescription).titleContentDescription(titleDescription).placeAfter(localeJson.optString("placeAfter")).metricName(localeJson.getString("metricName")).build();
                Log.i(TAG, "locale info: " + localeInfo.toString());
                dynamicLocaleList.add(localeInfo);
            }
            return dynamicLocaleList;
        } catch (JSONException e) {
            // The parsing-failed metric is recorded here, on top of any success or failure metric
            // from the caller.
            Log.wtf(TAG, "Error while parsing dynamic locale config", e);
            MinervaMetricHelper.recordCounterMetrics(contextToUse, "5f68roj5", "tltt/2/02330400", "arcusSyncCounter", Collections.singletonList(Pair.create("arcusSyncKey", "ArcusConfigParsingFailed")));
            return dynamicLocaleList;
        }
    }
}
