/*
 * Animation with constant deceleration: transition picks the acceleration and duration that stop a
 * motion starting at a given velocity after covering a given distance.
 */
package com.amazon.tv.animation;

public final class Decelerate extends Animation {
   public static final int $r8$clinit = 0;
   public final float mDuration;

   public Decelerate(SimpleMotion motion, float duration) {
      super(motion, duration, false);
      this.mDuration = duration;
   }

   public static Decelerate transition(float distance, float velocity) {
      float offset = distance - 0.0F;
      float acceleration = 0.0F;
      float duration = 0.0F;
      if(Math.abs(offset) > 1.0E-6F) {
         // With distance 100 and velocity 200, a = −40000 / 200 = −200 and the duration is 1 s. A
         // distance within 1e-6 of zero gives 0 for both.
         acceleration = (0.0F - velocity * velocity) / (offset * 2.0F);
         duration = (0.0F - velocity) / acceleration;
      }

      SimpleMotion motion = new SimpleMotion(velocity, acceleration);
      return new Decelerate(motion, duration);
   }
}
