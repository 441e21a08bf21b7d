package com.amazon.logica.evaluators;

import com.amazon.logica.CriterionValue;
import com.amazon.logica.Feature;
import com.amazon.logica.FeatureAccessor;
import com.amazon.logica.IContextProvider;
import com.amazon.logica.IFeatureAccessor;
import com.amazon.logica.ion.IONFeatureAccessor;
import com.amazon.logica.util.LeastRecentlyUsedHashMap;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Generated;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * An evaluator is used to determine whether one feature (dependent feature on to) satisfies a set of criteria.
 */
@Slf4j
public final class DependentOnFeatureEvaluator extends DeterministicEvaluator<String> {

    /**
     * Accessor to use to load the criteria (features) from that evaluation should be performed on.
     */
    @NonNull
    private final IFeatureAccessor featureAccessor;

    /**
     * The cache for evaluation results based on values provided in the rule configuration.
     */
    @NonNull
    private final Map<FeatureEvaluationContext, Object> evaluationCache;

    /**
     * Constructs the Dependent On Feature Evaluator.
     *
     * @param featureAccessor           Mandatory. Used to load features on which the feature that is being
     *                                  evaluated depends.
     * @param evaluationCacheMaxCapacity Optional.
     *                                  The upper bound for the number of deterministic feature evaluation that
     *                                  will be cached. When reached the cache will start to evict the least used
     *                                  item each time a new one is added.
     */
    public DependentOnFeatureEvaluator(IFeatureAccessor featureAccessor, Integer evaluationCacheMaxCapacity) {
        this.featureAccessor = featureAccessor;

        final var cacheCapacity = Optional.ofNullable(evaluationCacheMaxCapacity).orElse(1000);

        // Synchronized hash map bounded to the least recently used entries.
        evaluationCache = Collections.synchronizedMap(new LeastRecentlyUsedHashMap<>(cacheCapacity));
    }

    @Generated @SuppressFBWarnings(justification = "generated code")
    public static DependentOnFeatureEvaluatorBuilder builder() {
        return new DependentOnFeatureEvaluatorBuilder();
    }

    /**
     * Extracts the dependent on feature identifier and list of allowed feature values from the criterion.
     *
     * @param criterionValues Evaluation values specified by the criterion.
     * @return              Feature identifier and an aggregated list of allowed feature values.
     */
    public static Arguments extractArguments(List<Object> criterionValues) {
        if (criterionValues == null || criterionValues.isEmpty()) {
            return new Arguments(null, null);
        }

        final var featureId = (String) criterionValues.get(0);
        final List<Object> evaluationValues = new ArrayList<>();

        if (criterionValues.size() >= 2) {
            evaluationValues.addAll(criterionValues.subList(1, criterionValues.size()));
        } else {
            // Default value to check for when none are specified.
            evaluationValues.add(true);
        }

        return new Arguments(featureId, evaluationValues);
    }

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
     * @param context The context provider instance to be used for evaluation, if necessary.
     * @return            A value indicating whether criterion value is applicable to the specified context.
     */
    @Override
    public boolean evaluate(@NonNull CriterionValue criterion, IContextProvider context) {
        final var arguments = extractArguments(criterion.getEvaluationValues());
        final var featureId = arguments.getFeatureId();
        if (featureId == null) {
            return criterion.isNegateEvaluation();
        }

        final var expectedValues = arguments.getExpectedValues();
        final var evaluationContext = new FeatureEvaluationContext(featureId, context);
        final Object evaluationResult;
        final boolean isCached;
        final Object cachedResult;
        synchronized (evaluationCache) {
            isCached = evaluationCache.containsKey(evaluationContext);
            cachedResult = isCached ? evaluationCache.get(evaluationContext) : null;
        }

        if (isCached) {
            // Cached evaluation result
            evaluationResult = cachedResult;
        } else {
            // Load the criteria (feature) being depended on.
            final var dependentFeatureOptional = loadFeature(featureId);

            if (!dependentFeatureOptional.isPresent()) {
                log.error("Feature '{}' on which criteria depends on does not exist.", featureId);

                // The criteria, as specified, was not successful if the dependent on feature does not exist.
                return criterion.isNegateEvaluation();
            }

            // Evaluate the criteria (feature) being depended on
            final var dependentOnFeature = dependentFeatureOptional.get();
            evaluationResult = ((FeatureAccessor) featureAccessor)
                    .getCriteriaEvaluator().evaluateCriteria(dependentOnFeature, context);

            // Store deterministic evaluations for later reuse
            if (dependentOnFeature.isDeterministic()) {
                evaluationCache.put(evaluationContext, evaluationResult);
            }
        }

        final boolean evaluationSuccessful = expectedValues.stream()
                .anyMatch(expectedValue -> expectedValue.equals(evaluationResult));

        return evaluationSuccessful != criterion.isNegateEvaluation();
    }

    @Override
    public final boolean isDeterministic(CriterionValue criterion) {
        final var arguments = extractArguments(criterion.getEvaluationValues());
        return Optional.ofNullable(arguments.getFeatureId())
                .flatMap(this::loadFeature)
                .map(Feature::isDeterministic)
                .orElse(Boolean.TRUE);
    }

    /**
     * Load the feature with specified feature identifier through the feature accessor.
     *
     * @param featureId feature id of the feature.
     * @return the loaded feature.
     */
    public final Optional<Feature> loadFeature(String featureId) {
        return Optional.ofNullable(featureId)
                .map(((IONFeatureAccessor) featureAccessor)::getFeatureFromId)
                .map(((IONFeatureAccessor) featureAccessor)::loadFeature);
    }

    public static final class Arguments {
        public final String featureId;
        public final List<Object> expectedValues;

        @Generated @SuppressFBWarnings(justification = "generated code")
        public Arguments(final String featureId, final List<Object> expectedValues) {
            this.featureId = featureId;
            this.expectedValues = expectedValues;
        }
        @Generated
        @SuppressFBWarnings(justification = "generated code")
        public List<Object> getExpectedValues() {
            return expectedValues;
        }

        @Generated
        @SuppressFBWarnings(justification = "generated code")
        public String getFeatureId() {
            return featureId;
        }
    }

    public static final class FeatureEvaluationContext {
        public final String featureId;
        public final IContextProvider context;

        @Generated @SuppressFBWarnings(justification = "generated code")
        public FeatureEvaluationContext(final String featureId, final IContextProvider context) {
            this.featureId = featureId;
            this.context = context;
        }

        @Override
        @Generated @SuppressFBWarnings(justification = "generated code")
        public boolean equals(final Object o) {
            if (o == this) {
return true;
}
            if (!(o instanceof FeatureEvaluationContext)) {
return false;
}
            final FeatureEvaluationContext other = (FeatureEvaluationContext) o;
            final Object this$featureId = this.getFeatureId();
            final Object other$featureId = other.getFeatureId();
            if (this$featureId == null ? other$featureId != null : !this$featureId.equals(other$featureId)) {
return false;
}
            final Object this$context = this.getContext();
            final Object other$context = other.getContext();
            if (this$context == null ? other$context != null : !this$context.equals(other$context)) {
return false;
}
            return true;
        }

        @Generated
        @SuppressFBWarnings(justification = "generated code")
        public IContextProvider getContext() {
            return context;
        }

        @Generated
        @SuppressFBWarnings(justification = "generated code")
        public String getFeatureId() {
            return featureId;
        }

        @Override
        @Generated @SuppressFBWarnings(justification = "generated code")
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $featureId = this.getFeatureId();
            result = result * PRIME + ($featureId == null ? 43 : $featureId.hashCode());
            final Object $context = this.getContext();
            result = result * PRIME + ($context == null ? 43 : $context.hashCode());
            return result;
        }
    }

    @Generated @SuppressFBWarnings(justification = "generated code")
    @java.lang.SuppressWarnings("all")
    public static final class DependentOnFeatureEvaluatorBuilder {
        @Generated @SuppressFBWarnings(justification = "generated code")
        private IFeatureAccessor featureAccessor;
        @Generated @SuppressFBWarnings(justification = "generated code")
        private Integer evaluationCacheMaxCapacity;

        @Generated @SuppressFBWarnings(justification = "generated code")
        public DependentOnFeatureEvaluatorBuilder() {
        }

        @Generated @SuppressFBWarnings(justification = "generated code")
        public DependentOnFeatureEvaluator build() {
            return new DependentOnFeatureEvaluator(this.featureAccessor, this.evaluationCacheMaxCapacity);
        }

        @Generated @SuppressFBWarnings(justification = "generated code")
        public DependentOnFeatureEvaluator.DependentOnFeatureEvaluatorBuilder
                evaluationCacheMaxCapacity(final Integer evaluationCacheMaxCapacity) {
            this.evaluationCacheMaxCapacity = evaluationCacheMaxCapacity;
            return this;
        }

        @Generated @SuppressFBWarnings(justification = "generated code")
        public DependentOnFeatureEvaluator.DependentOnFeatureEvaluatorBuilder
                featureAccessor(final IFeatureAccessor featureAccessor) {
            this.featureAccessor = featureAccessor;
            return this;
        }

        @Override
        @Generated @SuppressFBWarnings(justification = "generated code")
        public String toString() {
            return "DependentOnFeatureEvaluator.DependentOnFeatureEvaluatorBuilder(featureAccessor="
                    + this.featureAccessor
                    + ", evaluationCacheMaxCapacity=" + this.evaluationCacheMaxCapacity + ")";
        }
    }
}
