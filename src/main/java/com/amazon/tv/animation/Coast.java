package com.amazon.tv.animation;

public final class Coast extends Animation {
   // the int argument only selects the frame-locked variant
   public Coast(Linear linear, float duration, int frameLocked) {
      super(linear, duration, true);
   }

   public Coast(Linear linear, float duration) {
      super(linear, duration, false);
   }
}
