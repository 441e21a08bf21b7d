/*
 * Quartic-driven animation that times itself against real frame time.
 */
package com.amazon.tv.animation;

public final class Accelerate extends Animation {
   public Accelerate(Quartic quartic, float duration) {
      super(quartic, duration, false);
   }
}
