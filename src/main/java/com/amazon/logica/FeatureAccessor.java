package com.amazon.logica;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Abstract IFeatureAccessor that loads features and evaluates them against a context.
 *
 * @param <ContextProvider> context provider
 */
@Slf4j
public abstract class FeatureAccessor<ContextProvider extends IContextProvider>
    implements IFeatureAccessor {
  @Getter
  @SuppressWarnings({"visibilitymodifier", "membername"})
  public final Evaluator criteriaEvaluator;

  /**
   * Each accessor built this way gets its own Evaluator.
   */
  public FeatureAccessor() {
    criteriaEvaluator = new Evaluator();
  }

  public FeatureAccessor(@NonNull final Evaluator criteriaEvaluator) {
    this.criteriaEvaluator = criteriaEvaluator;
  }

  /**
   * Given a feature return its value, resolving an IDynamicFeatureType to its mapped feature type
   * first.
   *
   * @param feature the feature
   * @param context the context
   * @param <T> The response
   * @return The value of the feature, or null if the feature could not be loaded
   */
  public <T> T getFeatureValue(
      @NonNull final IFeatureType<T> feature, @NonNull final ContextProvider context) {
    IFeatureType<T> featureType = feature;
    // Mapping is applied once: the mapped type is loaded as is, even if it is itself dynamic.
    if (featureType instanceof IDynamicFeatureType) {
      featureType = ((IDynamicFeatureType) featureType).getMappedFeatureTypeFromContext();
    }

    final Feature featureModel = loadFeature(featureType);
    // Unchecked cast; a wrong value type only fails where the caller uses the result.
    return featureModel != null ? (T) criteriaEvaluator.evaluateCriteria(featureModel, context) : null;
  }

  /**
   * Given a feature type array get the feature values
   *
   * @param features the features to access
   * @param context the context acting on the features
   * @param excludeFallback whether to leave out values that are the feature's fallback value
   * @return the map of feature ids to the feature values
   */
  public Map<String, Object> bulkGetFeatureValue(
      @NonNull final List<IFeatureType> features,
      @NonNull final ContextProvider context,
      final boolean excludeFallback) {
    final Map<String, Object> featureValues = new HashMap<>();
    for (IFeatureType feature : features) {
      final Feature currentFeature = loadFeature(feature);
      Object value = null;
      if (currentFeature != null) {
        value = criteriaEvaluator.evaluateCriteria(currentFeature, context);
        // Identity comparison: only the very fallback instance is dropped, an equal but distinct
        // object is kept.
        if (excludeFallback && value == currentFeature.getFallbackValue()) {
          value = null;
        }
      }
      // Null values are never stored, so a missing key covers unloaded features, null results and
      // excluded fallbacks. A repeated feature id keeps the last value.
      if (value != null) {
        featureValues.put(feature.getFeatureId(), value);
      }
    }
    return featureValues;
  }

  /**
   * Returns the boolean value of the passed in feature
   *
   * @param feature the feature requested
   * @param context the context that could contain configuration options
   * @return the boolean value the feature has, or false when it has none
   */
  public boolean isFeatureEnabled(
      @NonNull final IFeatureType<Boolean> feature, @NonNull final ContextProvider context) {
    // A null result, for example when loadFeature returns null, reads as disabled.
    return Boolean.TRUE.equals(getFeatureValue(feature, context));
  }

  /**
   * Returns null when the feature cannot be loaded; both callers treat that as a missing value.
   */
  public abstract Feature loadFeature(final IFeatureType featureType);
}
