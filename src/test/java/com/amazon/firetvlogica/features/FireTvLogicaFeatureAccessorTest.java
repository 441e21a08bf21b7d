/*
 * Exercises FireTvLogicaFeatureAccessor over feature definitions written as Ion files into a
 * temporary folder and loaded by a FilesystemFeatureProvider. setUp writes an evaluators file,
 * which maps criterion names to equality, regex and dependent-feature evaluators, plus one boolean
 * feature; a test may add files before its first lookup. A feature's value is the return_value of
 * an option whose criteria hold for the context; otherwise it is the fallback_value, or the value
 * of the feature named in fallback_to_feature. The tests cover context matching, any provider
 * subtype, fallback chains and cycles, missing files, dependent features and struct values with
 * null fields.
 */
package com.amazon.firetvlogica.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.firetvlogica.features.registry.FireTvLogicaBoolFeatureType;
import com.amazon.firetvlogica.features.registry.FireTvLogicaIntegerFeatureType;
import com.amazon.logica.Feature;
import com.amazon.logica.IFeatureType;
import com.amazon.logica.ion.EvaluatorsSupplier;
import com.amazon.logica.provider.feature.BaseFeatureProvider;
import com.amazon.logica.provider.feature.filesystem.FilesystemFeatureProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FireTvLogicaFeatureAccessorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FireTvLogicaFeatureAccessor accessor;
    /**
     * Root of the temporary folder; the provider reads feature files from here.
     */
    private Path dir;

    @Before
    public void setUp() throws IOException {
        dir = folder.getRoot().toPath();
        // The country and operator criteria read the countryCode and operator context keys;
        // dependsOn names no context key, and its arguments name a feature and the value that
        // feature must have.
        write("evaluators.ion", "[ { evaluator_name: \"country\", evaluator_implementation: \"logica.evaluators.equalEvaluator\","
                + " evaluator_uses_context_key: \"countryCode\" },"
                + " { evaluator_name: \"operator\", evaluator_implementation: \"logica.evaluators.regexEvaluator\","
                + " evaluator_uses_context_key: \"operator\" },"
                + " { evaluator_name: \"dependsOn\", evaluator_implementation: \"logica.evaluators.dependentOnFeatureEvaluator\" } ]");
        // Returns false only when the country is DE or AT and the operator does not match the
        // regex; every other context falls back to true.
        write("IsTimeZoneChangeAllowed.ion", "{ feature_id: \"IsTimeZoneChangeAllowed\", options: ["
                + " { return_value: false, when_all: [ { is: [\"country\", \"DE\", \"AT\"] }, { is_not: [\"operator\", \"Sky.*\"] } ] } ],"
                + " fallback_value: true }");
        accessor = new FireTvLogicaFeatureAccessor();
        // The provider parses files with the accessor's own Ion loader, and the evaluator supplier
        // is built from the accessor.
        accessor.setFeatureProvider(new FilesystemFeatureProvider(accessor.getIonSystem().getLoader(), dir,
                new EvaluatorsSupplier(accessor)));
    }

    private void write(String name, String ion) throws IOException {
        Files.write(dir.resolve(name), ion.getBytes(StandardCharsets.UTF_8));
    }

    private static FireTvLogicaFeatureContext context(String country, String operator) {
        return FireTvLogicaFeatureContext.builder().countryCode(country).operator(operator).build();
    }

    @Test
    public void featureValueFollowsTheContext() {
        FireTvLogicaBoolFeatureType feature = FireTvLogicaBoolFeatureType.IS_TIME_ZONE_CHANGE_ALLOWED;
        // DE with an operator that misses the regex: both criteria hold, so the option's false is
        // returned.
        assertEquals(Boolean.FALSE, accessor.getFeatureValue(feature, context("DE", "Vodafone")));
        // every criterion of a when_all option must hold: a negated regex match fails the option
        assertEquals(Boolean.TRUE, accessor.getFeatureValue(feature, context("DE", "SkyDE")));
        // US fails the country criterion, so the fallback true applies.
        assertEquals(Boolean.TRUE, accessor.getFeatureValue(feature, context("US", "Vodafone")));
    }

    @Test
    public void featuresLoadThroughAnyProvider() {
        FilesystemFeatureProvider files = new FilesystemFeatureProvider(accessor.getIonSystem().getLoader(), dir,
                new EvaluatorsSupplier(accessor));
        // Anonymous provider that only delegates getFeature, showing the accessor needs nothing
        // more from a BaseFeatureProvider.
        accessor.setFeatureProvider(new BaseFeatureProvider() {
            public Feature getFeature(IFeatureType<?> featureType) { return files.getFeature(featureType); }
        });
        assertEquals(Boolean.FALSE, accessor.getFeatureValue(FireTvLogicaBoolFeatureType.IS_TIME_ZONE_CHANGE_ALLOWED,
                context("DE", "Vodafone")));
    }

    @Test
    public void fallbackFeatureIsEvaluatedWhenNoOptionApplies() throws IOException {
        // GB matches the when_any option and gives 1; any other country goes on to
        // PowerONDefaultValue, whose fallback is -1.
        write("ClosedCaptionDefaultValue.ion", "{ feature_id: \"ClosedCaptionDefaultValue\", options: ["
                + " { return_value: 1, when_any: [ { in: [\"country\", \"GB\"] } ] } ],"
                + " fallback_to_feature: \"PowerONDefaultValue\" }");
        write("PowerONDefaultValue.ion", "{ feature_id: \"PowerONDefaultValue\", options: [], fallback_value: -1 }");
        FireTvLogicaIntegerFeatureType feature = FireTvLogicaIntegerFeatureType.CLOSED_CAPTIONS_DEFAULT_VALUE;
        // 1 must equal the ON state's value and, below, -1 the NO_DEFAULT_VALUE state's.
        assertEquals(Integer.valueOf(FireTvLogicaConstants.AccessibilityCloseCaptionsStates.ON.getValue()),
                accessor.getFeatureValue(feature, context("GB", null)));
        assertEquals(Integer.valueOf(FireTvLogicaConstants.AccessibilityCloseCaptionsStates.NO_DEFAULT_VALUE.getValue()),
                accessor.getFeatureValue(feature, context("FR", null)));
    }

    @Test
    public void featureCanDependOnAnotherFeature() throws IOException {
        write("IsLearnTvRemoteAvailable.ion", "{ feature_id: \"IsLearnTvRemoteAvailable\", options: ["
                + " { return_value: true, when_all: [ { is: [\"dependsOn\", \"IsTimeZoneChangeAllowed\", false] } ] } ],"
                + " fallback_value: false }");
        FireTvLogicaBoolFeatureType feature = FireTvLogicaBoolFeatureType.IS_LEARN_TV_REMOTE_AVAILABLE;
        // AT with operator A1 makes IsTimeZoneChangeAllowed false, which satisfies dependsOn and
        // gives true; US makes it true, so the fallback false applies.
        assertEquals(Boolean.TRUE, accessor.getFeatureValue(feature, context("AT", "A1")));
        assertEquals(Boolean.FALSE, accessor.getFeatureValue(feature, context("US", "A1")));
    }

    @Test
    public void fallbackCycleIsRejected() throws IOException {
        // Each feature falls back to the other, so resolving either one never ends in a value.
        write("PowerONDefaultValue.ion", "{ feature_id: \"PowerONDefaultValue\", options: [],"
                + " fallback_to_feature: \"OobeParentalControlPageDefaultOption\" }");
        write("OobeParentalControlPageDefaultOption.ion", "{ feature_id: \"OobeParentalControlPageDefaultOption\","
                + " options: [], fallback_to_feature: \"PowerONDefaultValue\" }");
        try {
            accessor.getFeatureValue(FireTvLogicaIntegerFeatureType.POWER_ON_DEFAULT_VALUE, context("US", null));
            fail("a fallback cycle must not load");
        } catch (RuntimeException e) {
            // Any RuntimeException passes, as long as its message starts with "Cycle detected".
            assertTrue(e.getMessage(), e.getMessage().startsWith("Cycle detected"));
        }
    }

    @Test
    public void missingFeatureFileGivesNull() {
        // No file was written for SAMPLE_FEATURE, so the lookup yields null rather than throwing.
        assertEquals(null, accessor.getFeatureValue(FireTvLogicaBoolFeatureType.SAMPLE_FEATURE, context("US", null)));
    }

    @Test
    public void structValueKeepsItsNullFields() throws IOException {
        // null.int is a typed Ion null; the expected map keeps "age" as a key with a null value
        // instead of dropping it.
        write("RatingLimits.ion", "{ feature_id: \"RatingLimits\", options: [], fallback_value: { rating: \"PG\", age: null.int } }");
        // Ad hoc feature type keyed by the file's feature_id, with Map as its value type.
        IFeatureType<Map> feature = new IFeatureType<Map>() {
            public String getFeatureId() { return "RatingLimits"; }
            public Class<Map> getType() { return Map.class; }
        };
        Map<String, Object> expected = new HashMap<>();
        expected.put("rating", "PG");
        expected.put("age", null);
        assertEquals(expected, accessor.getFeatureValue(feature, context("US", null)));
    }

    @Test
    public void featureThatCannotBeLoadedIsNotEnabled() {
        // A feature that cannot be loaded reads as disabled; the null value does not surface as an
        // exception.
        assertFalse(accessor.isFeatureEnabled(FireTvLogicaBoolFeatureType.SAMPLE_FEATURE, context("US", null)));
    }
}
