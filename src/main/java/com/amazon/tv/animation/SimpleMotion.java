/*
 * Gives position and velocity for motion under constant acceleration, starting from position zero
 * at t = 0.
 */
package com.amazon.tv.animation;

/**
 * Describes motion starting at s0 at t = 0. Contains initial velocity and acceleration.
 */
public final class SimpleMotion implements IInterpolator {
    public final float s0;
    public final float v0;
    public final float a;

    public SimpleMotion(float v0, float a) {
        // Start position is always zero; only v0 and a come from the caller.
        this.s0 = 0;
        this.v0 = v0;
        this.a = a;
    }

    @Override
    public final float position(double t) {
        return (float) (s0 + v0 * t + 0.5 * a * t * t);
    }

    @Override
    public final float velocity(double t) {
        return (float) (v0 + a * t);
    }
}
