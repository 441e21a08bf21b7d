package com.amazon.logica;

import com.amazon.logica.evaluators.DeterministicEvaluator;
import com.amazon.logica.evaluators.IEvaluator;

import java.util.Collections;
import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Singular;
import lombok.extern.slf4j.Slf4j;

/**
 * Models a feature.
 *
 * A feature is a list of various options that are evaluated against a context
 * provider which essentially yields a return value.
 */
@Getter
@EqualsAndHashCode(exclude = "isDeterministic")
@Slf4j
/**
 * @param featureType The feature type
 * @param options The options of this feature
 * @param fallbackValue The fallback value to return if nothing within the options returned
 */
public final class Feature {
  /** Cached result of {@link #isDeterministic()}; null until it has been computed. */
  public Boolean isDeterministic;
  @NonNull private final IFeatureType featureType;
  public final Object fallbackValue;
  public final FallbackFeature fallbackFeature;
  @NonNull private final List<Option> options;

  @Builder
  public Feature(
      @NonNull IFeatureType featureType,
      @NonNull @Singular List<Option> options,
      Object fallbackValue,
      FallbackFeature fallbackFeature) {
    this.featureType = featureType;
    this.fallbackValue = fallbackValue;
    this.fallbackFeature = fallbackFeature;
    // A read-only view: callers of getOptions cannot add or remove options, but changes to the
    // list passed in still show through.
    this.options = Collections.unmodifiableList(options);
  }

  /** Equality helper; only other Feature instances can compare equal. */
  public boolean canEqual(Object o) {
    return o instanceof Feature;
  }

  /**
   * Determines if the feature is deterministic
   *
   * @return true if the feature is Deterministic
   */
  public final boolean isDeterministic() {
    // Computed on first call and cached in the public field; a feature with no options or no
    // criteria counts as deterministic.
    if (isDeterministic == null) {
      for (Option option : options) {
        for (CriterionValue value : option.getCriterionList()) {
          final IEvaluator evaluator = value.getEvaluator().getEvaluatorInstance();
          // The first criterion whose evaluator is not a DeterministicEvaluator, or reports its
          // value as non-deterministic, makes the whole feature non-deterministic.
          if (!(evaluator instanceof DeterministicEvaluator && ((DeterministicEvaluator) evaluator).isDeterministic(value))) {
            isDeterministic = false;
            return false;
          }
        }
      }
      isDeterministic = true;
    }
    return isDeterministic;
  }

  /** Not usable; always throws. */
  @Deprecated
  public Feature() {
    // Throwing null raises a NullPointerException.
    throw null;
  }
}
