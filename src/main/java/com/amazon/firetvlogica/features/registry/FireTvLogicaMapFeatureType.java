/*
 * Has no constants, so it only sets Map as the value type and the identifier field a Map feature
 * would carry.
 */
package com.amazon.firetvlogica.features.registry;

import com.amazon.logica.IFeatureType;

import java.util.Map;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum FireTvLogicaMapFeatureType implements IFeatureType<Map> {
    ;

    @Getter @NonNull
    final private String featureId;

    @Override
    public final Class<Map> getType(){
        return Map.class;
    }
}
