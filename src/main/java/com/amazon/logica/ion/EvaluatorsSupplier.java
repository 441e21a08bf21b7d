/*
 * Supplies a read-only view of the accessor's evaluators map, so evaluators registered later still
 * show through, while attempts to modify it throw.
 */
package com.amazon.logica.ion;

import com.amazon.logica.evaluators.IEvaluator;

import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

public final class EvaluatorsSupplier implements Supplier<Map<String, IEvaluator>> {
    private final IONFeatureAccessor accessor;

    public EvaluatorsSupplier(final IONFeatureAccessor accessor) {
        this.accessor = accessor;
    }

    @Override
    public final Map<String, IEvaluator> get() {
        // Each call wraps the live map anew without copying its entries.
        return Collections.unmodifiableMap(accessor.evaluators);
    }
}
