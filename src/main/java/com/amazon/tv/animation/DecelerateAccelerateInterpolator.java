/*
 * Interpolator whose two pieces meet at 0.142, where both give about 0.118; the output runs from
 * about −0.005 to 1.088.
 */
package com.amazon.tv.animation;

import android.view.animation.Interpolator;

public final class DecelerateAccelerateInterpolator implements Interpolator {
   @Override
   public final float getInterpolation(float input) {
      float output;
      if(input < 0.142F) {
         output = (float)(1.0D - Math.pow(0.792D - input, 8.0D) - 0.85D);
      } else {
         output = (float)(Math.pow((double)input, 1.8D) + 0.08835D);
      }

      return output;
   }
}
