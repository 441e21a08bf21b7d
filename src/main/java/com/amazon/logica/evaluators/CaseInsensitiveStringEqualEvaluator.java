/*
 * Decides whether a criterion's string values match one context field, ignoring case, and inverts
 * the outcome when the criterion is negated.
 */
package com.amazon.logica.evaluators;

import com.amazon.logica.CriterionValue;
import com.amazon.logica.IContextProvider;

import lombok.NonNull;

public final class CaseInsensitiveStringEqualEvaluator extends DeterministicEvaluator {
    @Override
    public boolean evaluate(@NonNull CriterionValue criterion, IContextProvider context) {
        final var evaluationValues = criterion.getEvaluationValues();

        // With no values to compare, the result is the negation flag itself: false normally, true
        // when negated.
        if (evaluationValues == null || evaluationValues.isEmpty()) {
            return criterion.isNegateEvaluation();
        }

        final boolean evaluationResult;

        if (criterion.getEvaluator().getRelevantContextFieldName() != null &&
                !criterion.getEvaluator().getRelevantContextFieldName().isEmpty()) {

            final String contextFieldValue =
                    (String) context.getValue(criterion.getEvaluator().getRelevantContextFieldName());

            // Matches if any evaluation value equals the context string ignoring case, e.g.
            // context "US" matches value "us"; a null context value matches nothing.
            evaluationResult = evaluationValues.stream().anyMatch(evaluationValue ->
                    contextFieldValue != null && contextFieldValue.equalsIgnoreCase((String) evaluationValue));

        } else {
            evaluationResult = false;
        }

        return evaluationResult != criterion.isNegateEvaluation();
    }
}
