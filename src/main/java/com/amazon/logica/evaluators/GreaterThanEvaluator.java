/*
 * Decides whether a context field's Comparable value is strictly greater than any criterion value
 * of the same class, and inverts the outcome for negated criteria.
 */
package com.amazon.logica.evaluators;

import com.amazon.logica.CriterionValue;
import com.amazon.logica.IContextProvider;

import lombok.NonNull;

public final class GreaterThanEvaluator extends DeterministicEvaluator {
    @SuppressWarnings("unchecked")
    @Override
    public boolean evaluate(@NonNull CriterionValue criterion, IContextProvider context) {
        final var evaluationValues = criterion.getEvaluationValues();

        if (evaluationValues == null || evaluationValues.isEmpty()) {
            return criterion.isNegateEvaluation();
        }

        final boolean evaluationResult;

        final Comparable<Object> contextFieldValue;

        if (criterion.getEvaluator().getRelevantContextFieldName() != null &&
                !criterion.getEvaluator().getRelevantContextFieldName().isEmpty()) {
            contextFieldValue = (Comparable<Object>) context.getValue(criterion.getEvaluator().getRelevantContextFieldName());

        } else {
            contextFieldValue = null;
        }

        // Values of another class are skipped rather than compared, e.g. context Integer 5 against
        // values "3" and 4 matches only through 4; a null context value filters out every value.
        evaluationResult = evaluationValues.stream()
                .map(Comparable.class::cast)
                .filter(ev -> sameClasses(ev, contextFieldValue))
                .anyMatch(evaluationValue -> contextFieldValue.compareTo(evaluationValue) > 0);

        return criterion.isNegateEvaluation() != evaluationResult;
    }

    /**
     * True only when both are non-null and have exactly the same runtime class; a subclass does
     * not count.
     */
    private static boolean sameClasses(Object first, Object second) {
        return second != null && first != null && first.getClass().equals(second.getClass());
    }
}
