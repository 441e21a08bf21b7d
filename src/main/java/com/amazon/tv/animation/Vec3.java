package com.amazon.tv.animation;

/**
 * A vector of three floats, with a shared buffer for 3x3 matrix values.
 */
public final class Vec3 {
    /** Scratch buffer for the values of a 3x3 matrix; not thread-safe. */
    public static final float[] sMat3x3Values = new float[9];

    public float x;
    public float y;
    public float z;

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
