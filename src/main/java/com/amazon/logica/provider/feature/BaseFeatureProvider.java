package com.amazon.logica.provider.feature;

/**
 * Shared parent for feature providers; it adds no state or behavior.
 */
public abstract class BaseFeatureProvider implements FeatureProvider {
    // This class serves as the base class for all the various FeatureProvider implementations, and serves no real purpose besides code organization.
}
