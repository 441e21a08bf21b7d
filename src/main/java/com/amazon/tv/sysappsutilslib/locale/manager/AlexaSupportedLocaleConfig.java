/*
 * Gson fills this model from the locale configuration JSON by reflection, using the no-argument
 * constructor and the @SerializedName keys, and Lombok generates the getters that
 * AlexaSupportedLocaleInfo reads.
 */
package com.amazon.tv.sysappsutilslib.locale.manager;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.ToString;

/**
 * Model class for the Alexa supported locale configuration json file
 */
@ToString
class AlexaSupportedLocaleConfig {

    @SerializedName("alexa_locales")
    @Getter private List<String> alexaSupportedLocales;

    @SerializedName("dls_pairs")
    @Getter private List<List<String>> dlsPairs;

    /**
     * Maps an unsupported locale tag to the supported tag to use instead.
     */
    @SerializedName("non_alexa_locales")
    @Getter
    private Map<String, String> alexaFallbackLocaleMap;

    @SerializedName("recommendedDLSPairs")
    @Getter
    private List<List<String>> recommendedDLSPairs;

    public AlexaSupportedLocaleConfig() {}
}
