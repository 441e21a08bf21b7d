/*
 * Checks whether any of a criterion's values equals the named context field's value using equals,
 * and inverts the result when the criterion is negated.
 */
package com.amazon.logica.evaluators;

import com.amazon.logica.CriterionValue;
import com.amazon.logica.IContextProvider;

import lombok.NonNull;

public final class DefaultEvaluator<T> extends DeterministicEvaluator<T> {

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean evaluate(@NonNull CriterionValue criterion, IContextProvider context) {
        final var evaluationValues = criterion.getEvaluationValues();

        if (evaluationValues == null || evaluationValues.isEmpty()) {
            return criterion.isNegateEvaluation();
        }

        final Object contextFieldValue;

        if (criterion.getEvaluator().getRelevantContextFieldName() != null &&
                !criterion.getEvaluator().getRelevantContextFieldName().isEmpty()) {
            contextFieldValue = context.getValue(criterion.getEvaluator().getRelevantContextFieldName());
        } else {
            // Without a field name the context value stays null, so no non-null evaluation value
            // can match.
            contextFieldValue = null;
        }

        final boolean evaluationResult = evaluationValues.stream().anyMatch(evaluationValue ->
                evaluationValue.equals(contextFieldValue));

        // Comparing with != acts as exclusive or: a match with negation off gives true, and a
        // match with negation on gives false.
        return evaluationResult != criterion.isNegateEvaluation();
    }
}
