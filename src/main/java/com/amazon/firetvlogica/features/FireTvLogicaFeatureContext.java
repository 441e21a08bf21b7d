package com.amazon.firetvlogica.features;

import com.amazon.logica.IContextProvider;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * Context used to retrieve values from Fire TV Logica's feature configuration.
 */
@Builder
@Getter
@EqualsAndHashCode
public final class FireTvLogicaFeatureContext implements IContextProvider {
    public final String region;

    public final String countryCode;

    public final String operator;

    public final boolean isStoreMode;

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getValue(final @NonNull String key) {
        // An empty key can never name a field, so it returns null without a reflective lookup.
        if (key.isEmpty()) {
            return null;
        }

        // getField only finds public fields, so keys must match field names exactly, such as
        // "region" or "isStoreMode"; primitive values come back boxed.
        try {
            // Look up the public field named by the key
            return (T) (FireTvLogicaFeatureContext.class.getField(key)).get(this);
        } catch (final NoSuchFieldException | IllegalAccessException ex) {
            // There was no accessible field.
            return null;
        }
    }
}
