package com.amazon.logica.evaluators;

import com.amazon.logica.CriterionValue;
import com.amazon.logica.IContextProvider;

import java.util.HashMap;
import java.util.List;

import lombok.NonNull;

/**
 * Matches a context realm against criterion realms. Equal names (case-insensitive), "Any" on
 * either side, or a locale key mapped to the other side's canonical realm all count as a match.
 */
public final class RealmEvaluator extends DeterministicEvaluator<Realm> {

  /**
   * Keys are locale realm names and values their canonical realm. Lookups are case-sensitive, so
   * "usamazon" finds no entry.
   */
  public static final HashMap<String, String> LOCALE_TO_CANONICAL_REALMS = new HashMap<String, String>() {{
    put("USAmazon", "NAAmazon");
    put("CAAmazon", "NAAmazon");
    put("BRAmazon", "NAAmazon");
    put("GBAmazon", "EUAmazon");
    put("FRAmazon", "EUAmazon");
    put("DEAmazon", "EUAmazon");
    put("ITAmazon", "EUAmazon");
    put("ESAmazon", "EUAmazon");
    put("NLAmazon", "EUAmazon");
    put("INAmazon", "EUAmazon");
    put("JPAmazon", "FEAmazon");
    put("AUAmazon", "FEAmazon");
  }};

  @Override
  public boolean evaluate(@NonNull CriterionValue criterion, IContextProvider context) {
    List<Object> evaluationValues = criterion.getEvaluationValues();

    // Return the negation flag if criterion values is empty
    if (evaluationValues == null || evaluationValues.isEmpty()) {
      // With no criterion values nothing can match, so the result is just the negation flag.
      return criterion.isNegateEvaluation();
    }

    String relevantContextField = criterion.getEvaluator().getRelevantContextFieldName();
    if (relevantContextField == null || relevantContextField.isEmpty()) {
      return criterion.isNegateEvaluation();
    }

    Object realmValue = context.getValue(relevantContextField);
    // A missing context value makes toString throw a NullPointerException. Realm values are
    // compared by enum name.
    String contextRealm = realmValue instanceof Realm ? ((Realm) realmValue).name() :
        realmValue.toString();
    boolean matched = evaluationValues.stream().anyMatch(
        value -> {
          // A null criterion value throws here, unlike in the regex evaluator.
          String realm = value.toString();

          // If either the context or the criterion realms are equal to "Any", match
          if (!contextRealm.equalsIgnoreCase(realm) && !"Any".equalsIgnoreCase(realm) && !"Any".equalsIgnoreCase(contextRealm)) {
            // If the context realm is a locale that maps to the criterion realm, match
            if (!(LOCALE_TO_CANONICAL_REALMS.containsKey(contextRealm) &&
                LOCALE_TO_CANONICAL_REALMS.get(contextRealm).equals(realm))
                // If the criterion realm is a locale that maps to the context realm, match
                && !(LOCALE_TO_CANONICAL_REALMS.containsKey(realm) &&
                LOCALE_TO_CANONICAL_REALMS.get(realm).equals(contextRealm))
            ) {
              // Mapping runs in one direction per side, so "USAmazon" matches "NAAmazon" but two
              // locales sharing a realm, such as "USAmazon" and "CAAmazon", do not.
              return false;
            }
          }
          return true;
        }
    );

    // If match and negateEvaluation is true, return false
    // If match and negateEvaluation is false, return true
    // If no match and negateEvaluation is true, return true
    // If no match and negateEvaluation is false, return false
    return matched != criterion.isNegateEvaluation();
  }
}
