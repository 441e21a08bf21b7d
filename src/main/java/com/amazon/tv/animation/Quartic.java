/*
 * Evaluates a fourth-degree polynomial in t and its derivative, so position and velocity come from
 * one set of five coefficients.
 */
package com.amazon.tv.animation;

/**
 * 4th power polynomial interpolator
 */
public final class Quartic implements IInterpolator {
    public final float a;
    public final float b;
    public final float c;
    public final float d;
    public final float e;

    public Quartic(float a, float b, float c, float d, float e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    @Override
    public final float position(double t) {
        return (float) (
                a * t * t * t * t + b * t * t * t + c * t * t + d * t +
                        e);
    }

    @Override
    public final float velocity(double t) {
        // Derivative taken term by term, summed in double and narrowed to float; with only a = 1,
        // t = 2 gives 4·8 = 32.
        return (float) (
                a * 4F * t * t * t + b * 3F * t * t + c * 2F * t +
                        d);
    }
}
