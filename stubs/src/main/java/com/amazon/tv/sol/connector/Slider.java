// Stand-in for com.amazon.tv.sol.connector.Slider (the live TV settings (SOL) connector, absent here): the
// range and step of a numeric setting.
package com.amazon.tv.sol.connector;

public final class Slider<T> {
    private final T mMin;
    private final T mMax;
    private final T mTick;

    public Slider(T min, T max, T tick) {
        mMin = min;
        mMax = max;
        mTick = tick;
    }

    public T getMin() {
        return mMin;
    }

    public T getMax() {
        return mMax;
    }

    public T getTick() {
        return mTick;
    }
}
