package com.amazon.logica.evaluators;

import com.amazon.logica.CriterionValue;
import com.amazon.logica.IContextProvider;

import lombok.NonNull;

/**
 * Defines the interface for a component which evaluates whether a criterion value
 * applies to a context or not.
 */
public interface IEvaluator<T> {

    /**
     * Evaluates a criterion value to determine whether it's applicable to the specified context.
     *
     * <p>
     * This method evaluates the specified criterion to determine whether it's applicable to the specified context.
     * a context provider providing additional data that might be required by the evaluator in order to perform
     * evaluation of the criterion value.
     * </p>
     *
     * @param  criterion The criterion value to evaluate.
     * @param  context The context provider instance to be used for evaluation, if necessary.
     * @return            A value indicating whether criterion value is applicable to the specified context.
     */
    boolean evaluate(@NonNull CriterionValue criterion, IContextProvider context);
}
