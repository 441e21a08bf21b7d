package com.amazon.logica.provider.feature;

import com.amazon.logica.Feature;
import com.amazon.logica.IFeatureType;

/**
 * Defines an interface for something to provide concrete {@link Feature}s to some things that need to evaluate them.
 */
public interface FeatureProvider {
    /**
     * Returns the feature for the type's ID, or null when it cannot be loaded.
     */
    Feature getFeature(IFeatureType<?> featureType);
}
