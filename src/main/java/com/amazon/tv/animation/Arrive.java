/*
 * Animation that goes from one value to another over a duration, starting at a given velocity,
 * with quartic coefficients found by inverting a 3x3 matrix. Instances come from the shared cache,
 * and release returns them to it; transition reuses the previous animation object when it is
 * already an Arrive. Every call shares the static scratch matrix, arrays and vector, so transition
 * must not run on two threads at once.
 */
package com.amazon.tv.animation;

import android.graphics.Matrix;

import com.amazon.tv.util.FrameTime;

public final class Arrive extends Animation {
   public static final AnimationCache<Arrive> sAnimationCache = new AnimationCache<>(new AnimationCache.AnimationFactory<Arrive>() {
   });
   public static final Matrix sMatrix = new Matrix();
   public static final float[] sMatrixValues = new float[9];
   public static final Vec3 sVec3 = new Vec3(0.0F, 0.0F, 0.0F);

   /**
    * Read as (x/4)t⁴ + (y/3)t³ + (z/2)t² + v·t + from, the rows require zero velocity and zero
    * acceleration at t = d and the value to at t = d. For d = 1, from 0, to 1 and v 0 the solution
    * is x = 12, y = −24, z = 12, giving 3t⁴ − 8t³ + 6t².
    */
   public static Arrive transition(float duration, float from, float to, float velocity, Animation previous) {
      sVec3.x = 0.0F - velocity;
      sVec3.y = 0.0F;
      sVec3.z = to - from - velocity * duration;
      sMatrix.reset();
      float durationSq = duration * duration;
      float durationCube = durationSq * duration;
      float[] values = sMatrixValues;
      values[0] = durationCube;
      values[1] = durationSq;
      values[2] = duration;
      values[3] = duration * 3.0F * duration;
      values[4] = duration * 2.0F;
      values[5] = 1.0F;
      values[6] = durationCube * duration / 4.0F;
      values[7] = durationCube / 3.0F;
      values[8] = durationSq / 2.0F;
      sMatrix.setValues(values);
      sMatrix.invert(sMatrix);
      // The inverse goes into Vec3's static sMat3x3Values, shared scratch space owned by Vec3.
      float[] inverse = Vec3.sMat3x3Values;
      sMatrix.getValues(inverse);
      float x = sVec3.x;
      float y = sVec3.y;
      float z = sVec3.z;
      float row0 = x * inverse[0] + y * inverse[1] + z * inverse[2];
      float row1 = x * inverse[3] + y * inverse[4] + z * inverse[5];
      float row2 = x * inverse[6] + y * inverse[7] + z * inverse[8];
      sVec3.x = row0;
      sVec3.y = row1;
      sVec3.z = row2;
      Quartic quartic = new Quartic(row0 / 4.0F, row1 / 3.0F, row2 / 2.0F, velocity, from);
      AnimationCache<Arrive> cache = sAnimationCache;
      Arrive animation;
      // An Arrive passed as previous is reused as-is and not re-added to the used set; any other
      // type is released and replaced by a pooled instance.
      if(previous != null) {
         Class previousClass = previous.getClass();
         if(cache.mGenericType.equals(previousClass)) {
            animation = (Arrive)previous;
         } else {
            previous.release();
            animation = cache.checkoutAnimation();
         }
      } else {
         animation = cache.checkoutAnimation();
      }

      animation.mInterpolator = quartic;
      animation.mDurationNs = (long)(NANOS_PER_SEC * duration);
      animation.mAnimTimeNs = 0L;
      animation.mFrameTimeNs = 0L;
      long rawTime = 0L;
      // mFrameLock is left untouched, so a pooled instance built by the no-arg constructor keeps
      // false and follows FrameTime.
      if(!animation.mFrameLock) {
         rawTime = FrameTime.getNanos();
      }

      animation.mRawTimeNs = rawTime;
      return animation;
   }

   @Override
   public final void release() {
      AnimationCache<Arrive> cache = sAnimationCache;
      // A second release finds nothing in the used set and does nothing. The size check allows the
      // free list to reach 26.
      if(cache.mUsedAnimations.remove(this)) {
         if(cache.mFreeAnimations.size() <= cache.mDesiredSize) {
            cache.mFreeAnimations.add(this);
         }

      }
   }
}
