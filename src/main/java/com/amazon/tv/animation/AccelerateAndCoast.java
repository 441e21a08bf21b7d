/*
 * Animation that moves a velocity from a previous animation's current velocity (or 0) to a target
 * over a given duration, then keeps going at a constant rate. The constructor solves a small
 * linear system for the accelerating phase's coefficients. update delegates to the current phase
 * and, once that phase completes, swaps in an open-ended Coast that starts from the accelerating
 * phase's final velocity and position.
 */
package com.amazon.tv.animation;

import android.graphics.Matrix;

public final class AccelerateAndCoast extends Animation {
   public Animation mCurrentAnimation;
   public final float mCoastDuration;
   public boolean mSteadyState;

   public AccelerateAndCoast(float duration, float targetVelocity, Animation previous) {
      super(null, 0.0F, false);
      this.mSteadyState = false;
      float startVelocity;
      if(previous == null) {
         startVelocity = 0.0F;
      } else {
         startVelocity = previous.initialVelocity();
      }

      float velocityDelta = targetVelocity - startVelocity;
      Matrix matrix = new Matrix();
      // The rows give a·d² + b·d = Δv and 2a·d + b = 0, with the third row forcing the last
      // unknown to 0. For d = 1 and Δv = 2 this gives a = −2 and b = 4, which is passed on as a/3
      // and b/2.
      float[] values = new float[]{duration * duration, duration, 0.0F, duration * 2.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F};
      matrix.setValues(values);
      matrix.invert(matrix);
      Vec3 delta = new Vec3(velocityDelta, 0.0F, 0.0F);
      float[] inverse = new float[9];
      matrix.getValues(inverse);
      float x = delta.x;
      float y = delta.y;
      float z = delta.z;
      float row0 = x * inverse[0] + y * inverse[1] + z * inverse[2];
      float row1 = x * inverse[3] + y * inverse[4] + z * inverse[5];
      float row2 = x * inverse[6] + y * inverse[7] + z * inverse[8];
      Vec3 coefficients = new Vec3(row0, row1, row2);
      Quartic quartic = new Quartic(0.0F, coefficients.x / 3.0F, coefficients.y / 2.0F, startVelocity, 0.0F);
      this.mCurrentAnimation = new Accelerate(quartic, duration);
      // Float.MAX_VALUE seconds times NANOS_PER_SEC overflows float to infinity, which casts to
      // Long.MAX_VALUE nanoseconds, so the coast phase never reaches its duration.
      this.mCoastDuration = 3.4028235E38F;
   }

   @Override
   public final float initialPosition() {
      return this.mCurrentAnimation.initialPosition();
   }

   @Override
   public final float initialVelocity() {
      return this.mCurrentAnimation.initialVelocity();
   }

   @Override
   public final boolean isComplete() {
      // After the swap this reports the coast phase, which never completes.
      return this.mCurrentAnimation.isComplete();
   }

   @Override
   public final float update() {
      float position = this.mCurrentAnimation.update();
      // mSteadyState makes the swap happen once. update clamps the clock to the duration, so the
      // sampled velocity and position are those at the accelerating phase's end.
      if(!this.mSteadyState && this.mCurrentAnimation.isComplete()) {
         this.mSteadyState = true;
         Animation current = this.mCurrentAnimation;
         float velocity;
         if(current == null) {
            velocity = 0.0F;
         } else {
            velocity = current.initialVelocity();
         }

         float start;
         if(current == null) {
            start = 0.0F;
         } else {
            start = current.initialPosition();
         }

         Linear linear = new Linear(velocity, start);
         this.mCurrentAnimation = new Coast(linear, this.mCoastDuration);
      }

      return position;
   }
}
