/*
 * Allocates a String array of the requested size for Stream.toArray in getOpacityTitles.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import java.util.function.IntFunction;

public final class TitleArrayFactory implements IntFunction {
    public String[] apply(int size) {
        return new String[size];
    }
}
