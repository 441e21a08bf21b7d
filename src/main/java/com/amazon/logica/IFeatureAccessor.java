package com.amazon.logica;

/**
 * Marker interface for feature accessors.
 */
public interface IFeatureAccessor {
}
