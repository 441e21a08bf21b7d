/*
 * Decides whether a context field's string value fully matches any of a criterion's regular
 * expressions, compiling each distinct pattern once into a shared cache, and inverts the result
 * when the criterion asks for negation.
 */
package com.amazon.logica.evaluators;

import com.amazon.logica.CriterionValue;
import com.amazon.logica.IContextProvider;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import lombok.NonNull;

public final class RegExEvaluator extends DeterministicEvaluator<String> {

  // Each distinct regex should only be compiled once and then cached for later use
  public static final ConcurrentHashMap<String, Pattern> CACHED_PATTERNS = new ConcurrentHashMap<>();

  @Override
  public boolean evaluate(@NonNull CriterionValue criterion, IContextProvider context) {
    List<Object> evaluationValues = criterion.getEvaluationValues();

    // Return the negation flag if criterion values is empty
    if (evaluationValues == null || evaluationValues.isEmpty()) {
      return criterion.isNegateEvaluation();
    }

    String relevantContextField = criterion.getEvaluator().getRelevantContextFieldName();
    // With no field name or a null context value nothing can match, so the result falls back to
    // the negation flag.
    String contextValue = (relevantContextField == null || relevantContextField.isEmpty()) ? null :
        (String) context.getValue(relevantContextField);

    // Null entries are skipped, and matches() needs the whole value to match, so pattern "a"
    // against "ab" is false.
    boolean matched = evaluationValues.stream()
        .filter(Objects::nonNull)
        .filter((value) -> contextValue != null)
        .anyMatch((regexStr) -> CACHED_PATTERNS.computeIfAbsent((String)regexStr, Pattern::compile)
            .matcher(contextValue).matches());

    return criterion.isNegateEvaluation() ? !matched : matched;
  }
}
