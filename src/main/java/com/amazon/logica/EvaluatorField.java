package com.amazon.logica;

import com.amazon.logica.evaluators.IEvaluator;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * An evaluator as declared in the evaluators file: the name criteria refer to it by, the
 * evaluator instance that does the work and the context field it reads.
 */
@Getter
@Builder
@EqualsAndHashCode
public final class EvaluatorField {
  @NonNull private final String evaluationFieldName;
  @NonNull private final IEvaluator evaluatorInstance;
  private final String relevantContextFieldName;
}
