package com.amazon.logica.provider.feature;

import com.amazon.logica.IFeatureType;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * {@link IFeatureType} implementations that represent various failure states of providing {@link Feature}.
 * <br><br>
 * <b>NOTE</b>: these should remain immutable and it should <em>never</em> be possible to procure an instance of
 * <code>PlaceholderFeatureType</code> that is not one of these literally defined implementations of {@link IFeatureType}.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter(AccessLevel.PUBLIC)
public enum PlaceholderFeatureType implements IFeatureType<Boolean> {
    /**
     * The only constant; the private constructor and enum rules keep any other instance from
     * existing.
     */
    FAILED_TO_LOAD("FAILED TO LOAD"),
    ;

    @NonNull private final String featureId;

    /**
     * Always Boolean, matching the FALSE value held by the failure feature.
     */
    @Override
    public final Class<Boolean> getType() {
        return Boolean.class;
    }
}
