package com.amazon.logica.ion;

import com.amazon.ion.IonSystem;
import com.amazon.ion.system.IonSystemBuilder;
import com.amazon.logica.Feature;
import com.amazon.logica.FeatureAccessor;
import com.amazon.logica.IContextProvider;
import com.amazon.logica.IFeatureType;
import com.amazon.logica.evaluators.CaseInsensitiveStringEqualEvaluator;
import com.amazon.logica.evaluators.DefaultEvaluator;
import com.amazon.logica.evaluators.DependentOnFeatureEvaluator;
import com.amazon.logica.evaluators.EnvironmentStageEvaluator;
import com.amazon.logica.evaluators.GreaterThanEvaluator;
import com.amazon.logica.evaluators.IEvaluator;
import com.amazon.logica.evaluators.RealmEvaluator;
import com.amazon.logica.evaluators.RegExEvaluator;
import com.amazon.logica.ion.test.UnitTest;
import com.amazon.logica.ion.test.UnitTestResult;
import com.amazon.logica.provider.feature.FeatureProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;
import lombok.val;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A FeatureAccessor, which loads features through a {@link FeatureProvider}, resolves their fallback features and
 * runs Ion unit tests against them.
 */
public abstract class IONFeatureAccessor<ContextProvider extends IContextProvider>
        extends FeatureAccessor<ContextProvider> {
    private static final Logger log = LoggerFactory.getLogger(IONFeatureAccessor.class);
    /**
     * Evaluators keyed by implementation name; filled by the constructor and by
     * registerAdditionalEvaluator, where a later registration under the same name replaces the
     * earlier one.
     */
    public final HashMap<String, IEvaluator> evaluators;

    /**
     * The IonSystem, whose loader is used to read the unit test files.
     */
    @Getter
    public final IonSystem ionSystem;

    /**
     * The FeatureProvider, from which features are loaded.
     * It is null until {@link #setFeatureProvider(FeatureProvider)} is called.
     */
    @Getter
    public FeatureProvider featureProvider;

    /**
     * The unit tests loaded so far, keyed by feature ID.
     * See {@link #runUnitTests(IFeatureType, Path)}.
     */
    public final Map<String, List<UnitTest>> unitTestsCache;

    /**
     * Create an {@link IONFeatureAccessor} using a default IonSystem and an empty unit test cache.
     */
    public IONFeatureAccessor() {
        // Delegates so the default evaluators are registered the same way as with an explicit
        // IonSystem and cache.
        this(IonSystemBuilder.standard().build(), new HashMap<>());
    }

    /**
     * Create an {@link IONFeatureAccessor} using the specified IonSystem and unit-test-cache-map, and populate with
     * the default set of reusable Evaluators.
     *
     * @param ionSystem
     *   The IonSystem used to load the unit test files.
     * @param unitTestsCache
     *   The map keys are feature IDs, and the values are the unit tests loaded for that feature.
     */
    @SuppressWarnings({"TypeMayBeWeakened", "MethodWithMultipleLoops", "AbstractClassWithoutAbstractMethods", "WeakerAccess"})
    public IONFeatureAccessor(@NonNull final IonSystem ionSystem,
                              @NonNull final Map<String, List<UnitTest>> unitTestsCache) {
        evaluators = new HashMap<>();
        registerAdditionalEvaluator(
                "logica.evaluators.equalEvaluator",
                new DefaultEvaluator<>());
        registerAdditionalEvaluator(
                "logica.evaluators.greaterThanEvaluator",
                new GreaterThanEvaluator());
        // This evaluator holds a reference to this accessor before the constructor has finished,
        // so it must not use ionSystem or the cache during construction; they are assigned only
        // after all registrations.
        registerAdditionalEvaluator(
                "logica.evaluators.dependentOnFeatureEvaluator",
                DependentOnFeatureEvaluator.builder().featureAccessor(this).build());
        registerAdditionalEvaluator(
                "logica.evaluators.environmentStageEvaluator",
                new EnvironmentStageEvaluator());
        registerAdditionalEvaluator(
                "logica.evaluators.realmEvaluator",
                new RealmEvaluator());
        registerAdditionalEvaluator(
                "logica.evaluators.caseInsensitiveStringEqualEvaluator",
                new CaseInsensitiveStringEqualEvaluator());
        registerAdditionalEvaluator(
                "logica.evaluators.regexEvaluator",
                new RegExEvaluator());

        this.ionSystem = ionSystem;
        // Stays null until setFeatureProvider is called; loading a feature before then fails in
        // loadFeature.
        this.featureProvider = null;
        this.unitTestsCache = unitTestsCache;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Feature loadFeature(@NonNull final IFeatureType featureType) {
        // Each top-level load starts with a fresh visited set, so cycle detection covers a single
        // fallback chain only.
        return this.loadFeature(featureType, new HashSet<>());
    }

    /**
     * Register an evaluator instance under the given evaluator implementation name.
     * An evaluator already registered under that name is replaced, and the name is logged.
     * @param evaluatorImplementationName
     *   Non-null evaluator implementation name
     * @param evaluatorInstance
     *   Non-null evaluator instance,
     *   which will be registered with the specified evaluator implementation name ({@code evaluatorImplementationName}).
     */
    @SuppressWarnings("WeakerAccess")
    public void registerAdditionalEvaluator(
            @NonNull final String evaluatorImplementationName,
            @NonNull final IEvaluator evaluatorInstance) {
        // Map.put returns the previous value, which is how a replacement is detected; only the
        // replaced name is logged, not the instances.
        final IEvaluator oldEvaluator = evaluators.put(evaluatorImplementationName, evaluatorInstance);
        if (oldEvaluator != null) {
            log.info(evaluatorImplementationName);
        }
    }

    /**
     * Run all unit tests for the specified feature.
     * @param featureType
     *   The type of feature, for which the unit tests should be run.
     * @param testsPath
     *   The {@link Path} of the folder, where the unit test files reside.
     * @throws RuntimeException
     *   If the feature ID is empty, if unit test files could not be loaded, or if an unexpected exception occurred
     *   during unit test execution.
     *
     * @return
     *   One result for each unit test of the specified feature, holding the test, the feature ID and the actual value.
     */
    public List<UnitTestResult> runUnitTests(@NonNull final IFeatureType featureType,
                                             @NonNull final Path testsPath) {
        val featureId = featureType.getFeatureId();
        // An empty ID would also become a cache key and match tests with an empty feature ID, so
        // it is rejected first.
        if (featureId.length() == 0) {
            throw new RuntimeException("failed to run unit tests for feature: feature ID is empty");
        }

        // Tests are read from disk once per feature ID; later calls reuse the cached list even if
        // testsPath differs or the files changed.
        if (!unitTestsCache.containsKey(featureId)) {
            unitTestsCache.put(featureId, loadUnitTestsFromAllFiles(featureId, testsPath));
        }

        // This is a two step process. Load the feature, and then call the feature against the evaluator.
        val feature = loadFeature(featureType);
        // The feature is loaded once and shared by every test case; only the context changes
        // between evaluations.
        val criteriaEvaluator = getCriteriaEvaluator();
        val testResults = new ArrayList<UnitTestResult>();
        // If no test file mentions the feature, the cached list is empty and an empty result list
        // is returned.
        for (val unitTest : unitTestsCache.get(featureId)) {
            try {
                val actualValue = criteriaEvaluator.evaluateCriteria(feature, unitTest.getContext());

                testResults.add(
                        UnitTestResult.builder()
                            .test(unitTest)
                            .featureId(featureId)
                            .actualValue(actualValue)
                            .build());
            } catch (final RuntimeException ex) {
                // The first failing test aborts the whole run, so no partial results are returned.
                throw new RuntimeException("failed to run unit test for feature \"" + featureId + "\"", ex);
            }
        }

        return testResults;
    }

    /**
     * Set the FeatureProvider, from which features are loaded by {@link #loadFeature(IFeatureType)}.
     * @param featureProvider
     *   The FeatureProvider instance
     */
    public void setFeatureProvider(final FeatureProvider featureProvider) {
        this.featureProvider = featureProvider;
    }

    /**
     * It must be possible to get an {@link IFeatureType} instance for the feature ID, which is requested to be loaded.
     * For each particular implementation of {@link IONFeatureAccessor}, this logic is likely to be different.
     *
     * @param featureId
     *   The feature ID for the requested feature.
     * @return
     *   An IFeatureType instance representing the requested feature, or null if it is not possible to find/create an
     *   {@link IFeatureType} instance for the requested feature ID.
     */
    public abstract IFeatureType getFeatureFromId(String featureId);

    /**
     * Loads a feature and resolves its fallback chain depth-first, attaching each loaded fallback
     * to its parent. fallbackFeatureSet collects the IDs visited on this chain and is mutated by
     * the call. Returns null when the provider has no such feature.
     */
    public Feature loadFeature(@NonNull final IFeatureType featureType,
                               @NonNull final Set<String> fallbackFeatureSet) {
        // Load the feature.
        val feature = this.featureProvider.getFeature(featureType);
        // A missing fallback also yields null here, which is then stored as the parent's fallback
        // feature.
        if (feature == null) {
            return null;
        }

        // # Identify the fallback features that needs to be loaded
        fallbackFeatureSet.add(featureType.getFeatureId());
        // A fallback that already holds a loaded feature is not resolved again.
        if (null != feature.getFallbackFeature() && null == feature.getFallbackFeature().getFeature()) {
            val fallbackFeatureType = getFeatureFromId(feature.getFallbackFeature().getFeatureId());

            if (null == fallbackFeatureType) {
                throw new RuntimeException(
                        "Fallback feature \"" + feature.getFallbackFeature().getFeatureId()
                                + "\" not found for feature \"" + feature.getFeatureType().getFeatureId()
                                + "\".");
            }
            // The current ID was added just above, so a feature falling back to itself is caught
            // here. Example: A -> B -> A fails when resolving B, since A is already in the set.
            if (fallbackFeatureSet.contains(fallbackFeatureType.getFeatureId())) {
                throw new RuntimeException("Cycle detected, when resolving fallback features for \""
                        + feature.getFeatureType().getFeatureId()
                        + "\".");
            }
            // A feature and its fallback must share the same return type; the type objects are
            // compared by reference.
            if (fallbackFeatureType.getType() != feature.getFeatureType().getType()) {
                throw new RuntimeException("Fallback feature \""
                        + fallbackFeatureType.getFeatureId()
                        + "\" return type does not match with feature \""
                        + feature.getFeatureType().getFeatureId()
                        + "\".");
            }

            // Recursively call the loadFeature for the fallback feature.
            val loadedFallbackFeature = loadFeature(fallbackFeatureType, fallbackFeatureSet);
            // Stored only after the whole fallback chain below it has loaded, so an exception
            // leaves this link unset.
            feature.getFallbackFeature().setFeature(loadedFallbackFeature);
        }

        return feature;
    }

    /**
     * Reads every regular file in testsPath whose name ends in ".Test.ion" and keeps only the
     * tests for featureId. Each test name is prefixed with its file name, e.g. "a.Test.ion: ".
     * Subdirectories are not searched.
     */
    private List<UnitTest> loadUnitTestsFromAllFiles(@NonNull final String featureId,
                                                     @NonNull final Path testsPath) {
        // try-with-resources closes the directory stream that Files.list holds open.
        try (Stream<Path> fileStream = Files.list(testsPath)) {
            val ionSystem = getIonSystem();
            val ionLoader = ionSystem.getLoader();
            return fileStream
                    .filter((filePath) -> {
                        if (Files.isRegularFile(filePath)) {
                            val filename = filePath.getFileName().toString();
                            return filename.endsWith(".Test.ion");
                        }
                        return false;
                    })
                    .map(Path::toFile)
                    .map(testFile -> {
                        try {
                            //prefix UnitTest with filename
                            val prefix = testFile.getName() + ": ";
                            val ionStruct = ionLoader.load(testFile);
                            return IonUtilities.loadUnitTests(ionStruct, prefix);
                            //CHECKSTYLE:OFF: IllegalCatch
                        } catch (final Exception ex) {
                            // Any parse failure aborts loading of all files; the outer catch wraps
                            // it again with the feature ID.
                            throw new RuntimeException("failed to parse file \"" + testFile + "\"", ex);
                        }
                        //CHECKSTYLE:ON: IllegalCatch
                    })
                    .flatMap(list -> list.stream().filter(x -> featureId.equals(x.getFeatureId())))
                    .collect(Collectors.toList());
            //CHECKSTYLE:OFF: IllegalCatch
        } catch (final RuntimeException | IOException ex) {
            //CHECKSTYLE:ON: IllegalCatch
            throw new RuntimeException("failed to load unit tests for feature \"" + featureId + "\"", ex);
        }
    }
}
