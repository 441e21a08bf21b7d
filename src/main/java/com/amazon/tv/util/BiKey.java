package com.amazon.tv.util;

/**
 * Map key made of two values; two keys are equal when both values are equal. The fields are
 * mutable so one instance can be refilled for lookups without allocating.
 */
public final class BiKey<A, B> {
    public A first;
    public B second;

    public BiKey(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BiKey)) {
            return false;
        }
        BiKey<?, ?> other = (BiKey<?, ?>) obj;
        return (first == null ? other.first == null : first.equals(other.first))
                && (second == null ? other.second == null : second.equals(other.second));
    }

    @Override
    public int hashCode() {
        return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
    }
}
