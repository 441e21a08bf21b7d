/*
 * Supplies named context values to a test from a mutable map, cast to whatever type the caller
 * expects.
 */
package com.amazon.logica.ion.test;

import com.amazon.logica.IContextProvider;

import java.util.HashMap;

import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
public final class TestContext implements IContextProvider {
    public final HashMap properties = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getValue(String name) {
        // A missing name yields null, and a value of the wrong type fails where the caller assigns
        // it.
        return (T)properties.getOrDefault(name, null);
    }
}
