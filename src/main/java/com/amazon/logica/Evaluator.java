package com.amazon.logica;

import com.amazon.logica.evaluators.IEvaluator;

import lombok.NonNull;

/**
 * Evaluates a feature against a context: the first option whose criteria apply gives the value;
 * when none applies, the fallback feature is evaluated, or else the fallback value is returned.
 */
public final class Evaluator {

  public Object evaluateCriteria(@NonNull final Feature feature, final IContextProvider context) {
    for (Option option : feature.getOptions()) {
      if (optionApplies(option, context)) {
        return option.returnValue;
      }
    }
    final FallbackFeature fallbackFeature = feature.getFallbackFeature();
    if (fallbackFeature != null && fallbackFeature.getFeature() != null) {
      return evaluateCriteria(fallbackFeature.getFeature(), context);
    }
    return feature.getFallbackValue();
  }

  private static boolean optionApplies(final Option option, final IContextProvider context) {
    final boolean all = option.getOptionClause() == OptionClause.WHEN_ALL;
    for (CriterionValue criterion : option.getCriterionList()) {
      final IEvaluator evaluator = criterion.getEvaluator().getEvaluatorInstance();
      final boolean applies = evaluator.evaluate(criterion, context);
      if (all && !applies) {
        return false;
      }
      if (!all && applies) {
        return true;
      }
    }
    // WHEN_ALL: every criterion held; WHEN_ANY: none did.
    return all;
  }
}
