/*
 * Has no constants, so it only sets Date as the value type and the identifier field a Date feature
 * would carry.
 */
package com.amazon.firetvlogica.features.registry;

import com.amazon.logica.IFeatureType;

import java.util.Date;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum FireTvLogicaDateFeatureType implements IFeatureType<Date> {
    /**
     * The lone semicolon closes the empty constant list before the field.
     */
    ;

    @Getter @NonNull
    final private String featureId;

    @Override
    public final Class<Date> getType(){
        return Date.class;
    }
}
