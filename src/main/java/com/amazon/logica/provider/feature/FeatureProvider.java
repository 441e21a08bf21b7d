package com.amazon.logica.provider.feature;

/**
 * Defines an interface for something to provide concrete {@link Feature}s to some things that need to evaluate them.
 */
public interface FeatureProvider {
}
