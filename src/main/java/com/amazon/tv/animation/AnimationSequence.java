package com.amazon.tv.animation;

/**
 * Everything delegates to mCurrentAnimation, so a subclass must set it before any call, or the
 * call throws NullPointerException.
 */
public abstract class AnimationSequence extends Animation {
    protected Animation mCurrentAnimation;

    public AnimationSequence() {
        super(null, 0.0f);
    }

    public final boolean isComplete() {
        return this.mCurrentAnimation.isComplete();
    }

    protected final float initialPosition() {
        return this.mCurrentAnimation.initialPosition();
    }

    protected final float initialVelocity() {
        return this.mCurrentAnimation.initialVelocity();
    }

    public float update() {
        return this.mCurrentAnimation.update();
    }
}
