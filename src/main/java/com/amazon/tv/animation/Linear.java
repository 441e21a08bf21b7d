/*
 * Gives a position that grows linearly with time, starting from start and moving at a fixed
 * velocity in both directions of t.
 */
package com.amazon.tv.animation;

/**
 * Motion at a constant velocity from a start position.
 */
public final class Linear implements IInterpolator {
    public final float velocity;
    public final float start;

    public Linear(float velocity, float start) {
        this.velocity = velocity;
        this.start = start;
    }

    @Override
    public float position(double t) {
        // Computed in double and then narrowed, e.g. start 10, velocity 200, t 0.5 gives 110.
        return (float) (start + velocity * t);
    }

    @Override
    public float velocity(double t) {
        return velocity;
    }
}
