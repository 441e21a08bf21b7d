/*
 * Base for an animation that forwards completion, initial position, initial velocity and each
 * update to whichever Animation mCurrentAnimation holds.
 */
package com.amazon.tv.animation;

public abstract class AnimationSequence extends Animation {
    /**
     * Nothing here sets this field, so it must be non-null before any forwarding method runs or a
     * NullPointerException follows.
     */
    protected Animation mCurrentAnimation;

    public AnimationSequence() {
        super(null, 0.0f, false);
    }

    public final boolean isComplete() {
        return this.mCurrentAnimation.isComplete();
    }

    public final float initialPosition() {
        return this.mCurrentAnimation.initialPosition();
    }

    public final float initialVelocity() {
        return this.mCurrentAnimation.initialVelocity();
    }

    public float update() {
        return this.mCurrentAnimation.update();
    }
}
