package com.amazon.tv.animation;

/**
 * A motion curve: position and velocity at t seconds.
 */
public interface IInterpolator {
    float position(double t);

    float velocity(double t);
}
