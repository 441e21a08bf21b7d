package com.amazon.logica;

/**
 * Dynamic feature implementation allows you to have proxy flags on top of features.
 *
 * @param <T> the value type
 * @param <ContextProvider> the context provider type
 */
public interface IDynamicFeatureType<T, ContextProvider extends IContextProvider>
    extends IFeatureType<T> {
  /**
   * FeatureAccessor calls this once and then loads the returned type as given.
   */
  IFeatureType getMappedFeatureTypeFromContext();
}
