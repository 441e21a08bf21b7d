/*
 * Maps a step index to start plus index times step: for example, start 0 and step 25 turn index 3
 * into 75, as getOpacityValues uses it.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import java.util.function.IntUnaryOperator;

public final class OpacityValueMapper implements IntUnaryOperator {
    private final int start;
    private final int step;

    public OpacityValueMapper(int start, int step) {
        this.start = start;
        this.step = step;
    }

    public int applyAsInt(int operand) {
        return this.start + operand * this.step;
    }
}
