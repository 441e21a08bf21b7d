package com.amazon.logica;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * One criterion of an option: the evaluator field it is checked with, whether the result is
 * negated, and the values the evaluator compares the context against.
 */
@Getter
@EqualsAndHashCode
public final class CriterionValue {
  @NonNull private final EvaluatorField evaluator;
  private final boolean negateEvaluation;
  private final List<Object> evaluationValues;

  public CriterionValue(
      @NonNull EvaluatorField evaluator, boolean negateEvaluation, List<Object> evaluationValues) {
    this.evaluator = evaluator;
    this.negateEvaluation = negateEvaluation;
    this.evaluationValues = evaluationValues;
  }
}
