package com.amazon.logica;

/**
 * Defines a type of feature which behave as first class citizens within the system.
 */
public interface IFeatureType<T> {
  /**
   * Used as the key in bulkGetFeatureValue results, so ids should be unique within one request.
   */
  String getFeatureId();

  Class<T> getType();
}
