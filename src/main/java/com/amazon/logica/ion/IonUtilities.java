package com.amazon.logica.ion;

import com.amazon.ion.IonBool;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonDecimal;
import com.amazon.ion.IonFloat;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonLoader;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonTimestamp;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.logica.CriterionValue;
import com.amazon.logica.EvaluatorField;
import com.amazon.logica.FallbackFeature;
import com.amazon.logica.Feature;
import com.amazon.logica.IFeatureType;
import com.amazon.logica.Option;
import com.amazon.logica.OptionClause;
import com.amazon.logica.evaluators.IEvaluator;
import com.amazon.logica.ion.test.TestContext;
import com.amazon.logica.ion.test.UnitTest;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import lombok.NonNull;
import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

/**
 * This is a class used to load Ion related data types such as EvaluatorFields, Features, and UnitTests.
 */
@Slf4j
@UtilityClass
public class IonUtilities {
    /**
     * Get a string value from an IonStruct field (String).
     * 
     * @param fieldName
     *            the name of the field
     * @param ionStruct
     *            the source IonStruct
     * @return a String entry
     */
    public static String getIonStringValue(@NonNull final IonStruct ionStruct, @NonNull final String fieldName) {
        final IonValue val = ionStruct.get(fieldName);
        // Only a non-null Ion string counts; a missing field, an Ion null or any other type
        // (including a symbol) yields "" rather than null, so callers never get null back.
        if ((null != val) && !val.isNullValue() && (IonType.STRING == val.getType())) {
            return ((IonString) val).stringValue();
        }
        return "";
    }

    /**
     * Retrieves the raw java value from an IonValue (can be a value type or compound type).
     * 
     * @param val
     *            IonValue you want the raw data from
     * @return raw java value
     */
    public static Object getValueFromIon(final IonValue val) {
        // Covers both an absent value and a typed Ion null such as null.int, so every null kind
        // maps to Java null.
        if ((null == val) || val.isNullValue()) {
            return null;
        }

        switch (val.getType()) {
        case BOOL:
            return ((IonBool) val).booleanValue();
        case DECIMAL:
            // Decimals become double, so digits beyond double precision are rounded.
            return ((IonDecimal) val).doubleValue();
        case FLOAT:
            // Ion floats are 64-bit, but they are narrowed here to a 32-bit Java float.
            return ((IonFloat) val).floatValue();
        case INT:
            final BigInteger bigInt = ((IonInt) val).bigIntegerValue();
            if (bigInt.bitLength() < Integer.SIZE) {
                return bigInt.intValue();
            }
            if (bigInt.bitLength() < Long.SIZE) {
                return bigInt.longValue();
            }
            return bigInt;
        case LIST:
            // Elements are converted recursively into a Vector in list order; Ion nulls inside the
            // list become null entries.
            return ((IonList) val).stream().map(IonUtilities::getValueFromIon).collect(Collectors.toCollection(Vector::new));
        case STRING:
            return ((IonString) val).stringValue();
        case STRUCT:
            // Fields are put into a HashMap in order, so a repeated field name, which Ion structs
            // allow, keeps its last value, and a field holding an Ion null maps to null.
            return StreamSupport.stream(((IonStruct) val).spliterator(), false).collect(HashMap::new, (map, field) -> map.put(field.getFieldName(), getValueFromIon(field)), HashMap::putAll);
        case SYMBOL:
            return ((IonSymbol) val).stringValue();
        case TIMESTAMP:
            // Converted to java.util.Date, so precision finer than milliseconds and the
            // timestamp's own offset are not kept.
            return ((IonTimestamp) val).dateValue();
        default:
            // Types with no case here, such as blob, clob and sexp, yield null just like an Ion
            // null.
            return null;
        }
    }

    /**
     * Accepts an IonLoader and Path to a .ion data file and returns an IonDatagram.
     *
     * @param loader
     *            an instances of the IonLoader
     * @param filePath
     *            a java.nio.file.Path to local ion
     * @return IonDatagram representing the contents of the source Ion
     * @throws IOException
     *             if the file cannot be read
     */
    public static IonDatagram loadDatagramFromFile(@NonNull final IonLoader loader, @NonNull final Path filePath)
        throws IOException {
        return loader.load(filePath.toFile());
    }

    /**
     * Given an IonDatagram loaded from an evaluator.ion file and a Map of all evaluatorImplementations, returns a Map of
     * EvaluatorFields by field name.
     *
     * @param datagram
     *            IonDatagram loaded from an evaluators.ion file
     * @param evaluatorImplementations
     *            a Map of IEvaluator instances by their implementation name
     * @return a Map of EvaluatorField references indexed by field name
     * @see EvaluatorField
     */
    public static Map<String, EvaluatorField> loadEvaluatorsFromDatagram(
        @NonNull final IonDatagram datagram,
        @NonNull final Map<String, IEvaluator> evaluatorImplementations
    ) {
        // Only the first top-level value is read, and it must be a list whose elements are all
        // structs; otherwise a ClassCastException is thrown.
        final IonList evaluatorListRaw = (IonList) datagram.get(0);
        return evaluatorListRaw.stream()
            .map(IonStruct.class::cast)
            .map((evaluatorStructRaw) -> evaluatorFieldFromStruct(evaluatorStructRaw, evaluatorImplementations))
            .filter(Objects::nonNull)
            .collect(Collectors.toMap(EvaluatorField::getEvaluationFieldName, Function.identity()));
    }

    /**
     * Given an IonStruct representing an evaluator configuration as well as a Map of IEvaluator implementations by implementation name,
     * returns an instance of the EvaluatorField encoded by the IonStruct.
     *
     * @param ionStruct
     *            an IonStruct with raw encoding of an Evaluator configuration
     * @param evaluatorImplementations
     *            a Map of IEvaluator implementations by implementation name
     * @return an instance of the EvaluatorField if found within implementations Map, otherwise null
     * @see EvaluatorField
     */
    public static EvaluatorField evaluatorFieldFromStruct(final IonStruct ionStruct, final Map<String, IEvaluator> evaluatorImplementations) {
        // A missing or non-string field reads as "" through getIonStringValue, not null.
        final var fieldName = getIonStringValue(ionStruct, "evaluator_name");
        final var evaluatorName = getIonStringValue(ionStruct, "evaluator_implementation");
        final var causesFieldsToReset = getIonStringValue(ionStruct, "evaluator_uses_context_key");
        EvaluatorField evaluatorField = null;
        final IEvaluator evaluatorInstance = evaluatorImplementations.get(evaluatorName);

        if (Objects.nonNull(evaluatorInstance)) {
            evaluatorField = EvaluatorField.builder()
                .evaluatorInstance(evaluatorInstance)
                .evaluationFieldName(fieldName)
                .relevantContextFieldName(causesFieldsToReset)
                .build();
            log.debug("Loaded fields for Evaluator \"{}\".", fieldName);
        } else {
            log.error("Unknown Evaluator implementation \"{}\" referenced by Evaluator \"{}\".", evaluatorName, fieldName);
        }
        // Null signals an unknown implementation; loadEvaluatorsFromDatagram filters it out.
        return evaluatorField;
    }

    /**
     * Given an IonDatagram of feature declarations, returns an instance of the Feature represented by that datagram.
     *
     * @param datagram
     *            IonDatagram loaded from all feature ion data
     * @param evaluatorFieldsByName
     *            a map of all EvaluatorFields that exist
     * @param featureType
     *            reference to an instance of the IFeatureType whose config is encoded within the datagram
     * @return an instance of the Feature
     */
    public static Feature loadFeatureFromDatagram(
        @NonNull final IonDatagram datagram,
        @NonNull final Map<String, EvaluatorField> evaluatorFieldsByName,
        @NonNull final IFeatureType<?> featureType
    ) {
        // The feature is the first top-level value and must be a struct; any later values are
        // ignored.
        final IonStruct featureStructRaw = (IonStruct) datagram.get(0);
        final String featureName = getIonStringValue(featureStructRaw, "feature_id");
        // A missing feature_id reads as "", so it fails this check unless the type's id is also
        // "".
        if (!featureName.equals(featureType.getFeatureId())) {
            throw new RuntimeException("Feature ID in datagram does not match featureType");
        }
        final List<Option> options = loadOptions(evaluatorFieldsByName, featureStructRaw, featureType.getFeatureId());
        final IonValue fallbackValueIval = featureStructRaw.get("fallback_value");
        final Object fallbackValue = getValueFromIon(fallbackValueIval);

        final IonValue fallbackToFeatureIVal = ((IonStruct) datagram.get(0)).get("fallback_to_feature");
        // fallback_to_feature must be a string or symbol. Any other non-null type fails this cast
        // with ClassCastException.
        final String fallbackToFeatureValue = (String) getValueFromIon(fallbackToFeatureIVal);

        // At most one fallback may be given. When neither is given, the feature is built with a
        // null fallbackValue.
        if ((fallbackValue != null) && (fallbackToFeatureValue != null)) {
            throw new RuntimeException(String.format("Specify either `%s` or `%s`, not both", "fallback_value", "fallback_to_feature"));
        }

        if (fallbackToFeatureValue != null) {
            final FallbackFeature fallbackFeature = FallbackFeature.builder().featureId(fallbackToFeatureValue).build();
            return Feature.builder().featureType(featureType).options(options).fallbackFeature(fallbackFeature).build();
        } else {
            return Feature.builder().featureType(featureType).options(options).fallbackValue(fallbackValue).build();
        }
    }

    /**
     * Given a Map of all EvaluatorFields, a raw IonStruct containing feature definition, and a feature id, returns a
     * List of Options that are specified for that feature.
     *
     * @param evaluatorFieldsByName
     *            a Map of EvaluatorFields by name
     * @param featureStructRaw
     *            an IonStruct with the definition of the feature
     * @param featureId
     *            feature id String
     * @return A List of all Option instances contained in raw configuration for a given feature
     */
    public static List<Option> loadOptions(
        final Map<String, EvaluatorField> evaluatorFieldsByName,
        final IonStruct featureStructRaw,
        @NonNull final String featureId
    ) {
        final var outputOptions = new ArrayList<Option>();
        // The options field must exist and be a list of structs; if it is missing, the stream call
        // throws NullPointerException.
        final var featureOptionsSport = (IonList) featureStructRaw.get("options");
        featureOptionsSport.stream().map(IonStruct.class::cast).forEach((optionIS) -> {
            // return_value takes precedence over get_data_from. An option with return_value but
            // neither when_all nor when_any is dropped without a log entry.
            if (optionIS.containsKey("return_value")) {
                final Object returnValue = getValueFromIon(optionIS.get("return_value"));
                final var criterionList = new ArrayList<CriterionValue>();
                // If both clauses are present, when_all wins and when_any is ignored.
                if (optionIS.containsKey("when_all")) {
                    final var criteria = (IonList) optionIS.get("when_all");
                    loadOption(evaluatorFieldsByName, featureId, outputOptions, returnValue, criterionList, OptionClause.WHEN_ALL, criteria);
                } else if (optionIS.containsKey("when_any")) {
                    final var criteria = (IonList) optionIS.get("when_any");
                    loadOption(evaluatorFieldsByName, featureId, outputOptions, returnValue, criterionList, OptionClause.WHEN_ANY, criteria);
                }
            } else if (optionIS.containsKey("get_data_from")) {
                log.error("get_data_from is not yet supported. Failed "
                    + "loading Option Criteria ION for feature '{}'", featureId);
            } else {
                log.error("Failed loading Option Criteria ION for feature '{}'", featureId);
            }
        });

        return outputOptions;
    }

    /**
     * Given a Map of EvaluatorFields, featureName String, list of Options, return value, list of criteria, OptionClause,
     * and Criteria, builds an Option and adds it to outputOptions if at least one criterion was loaded.
     *
     * @param evaluatorFieldsByName
     *            a Map of all EvaluatorFields by name
     * @param featureName
     *            feature name String
     * @param outputOptions
     *            a List of Options
     * @param returnValue
     *            the value returned when the option applies
     * @param criterionList
     *            list of CriterionValue
     * @param optionClause
     *            OptionClause (WHEN_ALL or WHEN_ANY)
     * @param criteria
     *            an IonList of criteria data
     */
    public static void loadOption(
        final Map evaluatorFieldsByName,
        final String featureName,
        final ArrayList<Option> outputOptions,
        final Object returnValue,
        final ArrayList<CriterionValue> criterionList,
        final OptionClause optionClause,
        final IonList criteria
    ) {
        // The Option is built before its criteria are read. It is only added to outputOptions at
        // the end, if at least one criterion loaded.
        final Option outputOption = Option.builder().optionClause(optionClause).returnValue(returnValue).criterionList(criterionList).build();
        criteria.forEach((criterionISO) -> {
            final CriterionValue CVal;
            final IonStruct criterionIS = (IonStruct) criterionISO;
            final IonList consideredCriterionPart;
            boolean isNegated;
            // Operators are checked in this order and only the first match is used. "in" loads
            // exactly like "is", and "not_in" exactly like "is_not"; they differ only in name.
            if (criterionIS.containsKey("is")) {
                consideredCriterionPart = (IonList) criterionIS.get("is");
                isNegated = false;
            } else if (criterionIS.containsKey("is_not")) {
                consideredCriterionPart = (IonList) criterionIS.get("is_not");
                isNegated = true;
            } else if (criterionIS.containsKey("in")) {
                consideredCriterionPart = (IonList) criterionIS.get("in");
                isNegated = false;
            } else if (criterionIS.containsKey("not_in")) {
                consideredCriterionPart = (IonList) criterionIS.get("not_in");
                isNegated = true;
            } else {
                log.error("Criteria missing a recognized operator. Failed loading "
                    + "Option Criteria ION for feature '{}'", featureName);
                // Returning from the lambda skips only this criterion; the remaining criteria are
                // still processed.
                return;
            }
            // The list holds the evaluator name first, then its arguments.
            if (consideredCriterionPart.size() != 0) {
                final IonValue firstElement = consideredCriterionPart.get(0);
                if (!firstElement.isNullValue() && (firstElement.getType() == IonType.STRING)) {
                    final String evaluatorName = ((IonString) firstElement).stringValue();
                    if (evaluatorFieldsByName.containsKey(evaluatorName)) {
                        final EvaluatorField evaluatorField = (EvaluatorField) evaluatorFieldsByName.get(evaluatorName);
                        // This removes the name from the loaded Ion list itself, so the datagram
                        // is changed and the arguments are whatever remains. For example,
                        // ["country", "US", "CA"] becomes evaluator "country" with arguments
                        // ["US", "CA"].
                        consideredCriterionPart.remove(0);
                        // Each argument is converted with getValueFromIon, so an Ion null argument
                        // becomes a Java null in the list.
                        final List<Object> arguments = consideredCriterionPart.stream().map(IonUtilities::getValueFromIon).collect(Collectors.toList());

                        CVal = new CriterionValue(evaluatorField, isNegated, arguments);
                    } else {
                        log.error("Evaluator '{}' is not registered within Evaluators "
                            + "ION. Failed loading Option Criteria ION for feature '{}'", evaluatorName, featureName);
                        CVal = null;
                    }
                } else {
                    log.error("Found an invalid name for evaluator. Failed loading "
                        + "Option Criteria ION for feature '{}'", featureName);
                    CVal = null;
                }
            } else {
                log.error("Definition for criteria needs to have a featureName "
                    + "and arguments. Failed loading Option Criteria ION for feature '{}'", featureName);
                CVal = null;
            }
            if (null != CVal) {
                criterionList.add(CVal);
            }
        });
        // An option whose criteria all failed to load is dropped, so a criterion-less option can
        // never match.
        if (criterionList.size() > 0) {
            outputOptions.add(outputOption);
        }
    }

    /**
     * Loads Unit Tests from ion data. Serves as a declaration of expected output given an input
     *
     * @param datagram
     *            An IonDatagram loaded from all unit test ion data.
     * @param featurePrefix
     *            a String prefix that is prepended to each test name
     * @return a List of each UnitTest in the IonDatagram
     */
    public static List<UnitTest> loadUnitTests(@NonNull final IonDatagram datagram, final String featurePrefix) {

        // Unlike the other loaders, this one rejects a datagram with zero or several top-level
        // values instead of reading only the first.
        if (datagram.size() != 1) {
            throw new RuntimeException("datagram must contain a single root list element");
        }

        final IonList rawIonList = (IonList) datagram.get(0);

        return rawIonList.stream().map(IonStruct.class::cast).map((ionStruct) -> {
            final var testName = getIonStringValue(ionStruct, "test_name");
            final var targetFeatureName = getIonStringValue(ionStruct, "feature_id");
            final var expectedValue = getValueFromIon(ionStruct.get("expected_value"));

            final var ctx = TestContext.builder().build();
            // Every test needs a context struct; if it is missing, the forEach call throws
            // NullPointerException.
            final var contextfields = (IonStruct) ionStruct.get("context");
            contextfields.forEach((contextField) -> {
                final var contextFieldName = contextField.getFieldName();
                // The value is looked up by name, so when a field name repeats, get returns just
                // one of its values for every occurrence.
                final var contextFieldValue = getValueFromIon(contextfields.get(contextFieldName));
                ctx.properties.put(contextFieldName, contextFieldValue);
            });

            // The prefix is joined with no separator: prefix "checkout." and test name "basic"
            // give "checkout.basic". A null prefix leaves the name unchanged.
            final var outputTestName = Objects.nonNull(featurePrefix) ? (featurePrefix + testName) : testName;
            return UnitTest.builder().testName(outputTestName).featureId(targetFeatureName).context(ctx).expectedValue(expectedValue).build();
        }).collect(Collectors.toList());

    }
}
