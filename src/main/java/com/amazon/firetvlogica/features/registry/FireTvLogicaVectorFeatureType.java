/*
 * Lists the Vector features for permanently locked and default locked DVB ratings, each tied to
 * its string identifier, with Vector as the value type.
 */
package com.amazon.firetvlogica.features.registry;

import com.amazon.logica.IFeatureType;

import java.util.Vector;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum FireTvLogicaVectorFeatureType implements IFeatureType<Vector> {
    PERMANENTLY_LOCKED_DVB_RATINGS("PermanentlyLockedDVBRatings"),
    DEFAULT_LOCKED_DVB_RATINGS("DefaultLockedDvbRatings");

    @Getter @NonNull
    final private String featureId;

    @Override
    public final Class<Vector> getType(){
        return Vector.class;
    }
}
