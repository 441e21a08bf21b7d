/*
 * Lists the integer features (subtitle, power-on, closed caption and OOBE parental control page
 * defaults), each tied to its string identifier, with Integer reported through IFeatureType as the
 * value type.
 */
package com.amazon.firetvlogica.features.registry;

import com.amazon.logica.IFeatureType;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum FireTvLogicaIntegerFeatureType implements IFeatureType<Integer> {
    SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_DEFAULT_VALUE("SubtitlePreferencesLiveTvChannelDefaultValue"),
    POWER_ON_DEFAULT_VALUE("PowerONDefaultValue"),
    OOBE_PCON_PAGE_DEFAULT_OPTION("OobeParentalControlPageDefaultOption"),
    CLOSED_CAPTIONS_DEFAULT_VALUE("ClosedCaptionDefaultValue");

    @Getter @NonNull
    final private String featureId;

    @Override
    public final Class<Integer> getType(){
        return Integer.class;
    }
}
