/*
 * Lists the string features for the default secondary audio and subtitle languages, each tied to
 * its string identifier, with String reported through IFeatureType as the value type.
 */
package com.amazon.firetvlogica.features.registry;

import com.amazon.logica.IFeatureType;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum FireTvLogicaStringFeatureType implements IFeatureType<String> {
    DEFAULT_SECONDARY_AUDIO_LANGUAGE("defaultSecondaryAudioLanguage"),
    DEFAULT_SECONDARY_SUBTITLE_LANGUAGE("defaultSecondarySubtitleLanguage");

    @Getter @NonNull
    final private String featureId;

    @Override
    public final Class<String> getType(){
        return String.class;
    }
}
