/*
 * Has no constants, so it only sets Double as the value type and the identifier field a Double
 * feature would carry.
 */
package com.amazon.firetvlogica.features.registry;

import com.amazon.logica.IFeatureType;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum FireTvLogicaDoubleFeatureType implements IFeatureType<Double> {
    /**
     * The lone semicolon closes the empty constant list before the field.
     */
    ;

    @Getter @NonNull
    final private String featureId;

    @Override
    public final Class<Double> getType(){
        return Double.class;
    }
}
