/*
 * Allocates a String array of the requested size for Stream.toArray in getOpacityValues.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import java.util.function.IntFunction;

public final class StringArrayFactory implements IntFunction {
    public String[] apply(int size) {
        return new String[size];
    }
}
