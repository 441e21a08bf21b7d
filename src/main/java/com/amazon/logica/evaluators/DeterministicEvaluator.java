package com.amazon.logica.evaluators;

import com.amazon.logica.CriterionValue;

/**
 *     This class is nothing more than an IEvaluator whose evaluation is by default deterministic.
 *     Its isDeterministic returns true unless a subclass overrides it.
 *
 * @param <T> The type of criteria evaluation context.
 */
public abstract class DeterministicEvaluator<T> implements IEvaluator<T> {

    /**
     * Checks whether the criterion's evaluation provides consistent results.
     *
     * <p>
     * A deterministic evaluation is one where a criterion remains satisfied given that
     * the values for its defined context fields remain constant over time.
     * </p>
     *
     * @param criterion The criterion to examine.
     * @return          A value indicating whether criterion's evaluation provides consistent results.
     */
    public boolean isDeterministic(CriterionValue criterion) {
        // Subclasses whose answer depends on other data, such as a dependent feature, override
        // this so their results are not cached.
        return true;
    }
}
