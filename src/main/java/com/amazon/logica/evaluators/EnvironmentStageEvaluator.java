/*
 * Tests whether a context field's environment stage matches any criterion value by name, ignoring
 * case, where Any on either side matches everything; negation inverts the outcome.
 */
package com.amazon.logica.evaluators;

import com.amazon.logica.CriterionValue;
import com.amazon.logica.IContextProvider;

import lombok.NonNull;

public final class EnvironmentStageEvaluator extends DeterministicEvaluator<EnvironmentStage> {

    @Override
    public boolean evaluate(@NonNull CriterionValue criterion, IContextProvider context) {
        final var evaluationValues = criterion.getEvaluationValues();

        if (evaluationValues == null || evaluationValues.isEmpty()) {
            return criterion.isNegateEvaluation();
        }

        // A missing or empty field name yields the negation flag, the same as an empty value list.
        if (criterion.getEvaluator().getRelevantContextFieldName() == null
                || criterion.getEvaluator().getRelevantContextFieldName().isEmpty()) {
            return criterion.isNegateEvaluation();
        }

        final var contextValue = context.getValue(criterion.getEvaluator().getRelevantContextFieldName());

        // An EnvironmentStage context value is compared by its constant name, such as Beta; any
        // other value is compared by its toString.
        String environmentStage =
                contextValue instanceof EnvironmentStage ? ((EnvironmentStage) contextValue).name() :
                        contextValue.toString();

        final boolean evaluationResult =   evaluationValues.stream()
                .anyMatch(evaluationValue -> {
                    String value = evaluationValue.toString();
                    // Value "prod" matches stage Prod, value "any" matches every stage, and
                    // context stage Any matches every value.
                    return environmentStage.equalsIgnoreCase(value) ||
                            EnvironmentStage.Any.name().equalsIgnoreCase(evaluationValue.toString()) ||
                            EnvironmentStage.Any.name().equalsIgnoreCase(environmentStage);
                });

        return evaluationResult != criterion.isNegateEvaluation();
    }
}
