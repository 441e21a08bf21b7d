/*
 * Has no constants, so it only sets Long as the value type and the identifier field a Long feature
 * would carry.
 */
package com.amazon.firetvlogica.features.registry;

import com.amazon.logica.IFeatureType;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum FireTvLogicaLongFeatureType implements IFeatureType<Long> {
    /**
     * The lone semicolon closes the empty constant list.
     */
    ;

    @Getter @NonNull
    final private String featureId;

    @Override
    public final Class<Long> getType(){
        return Long.class;
    }
}
