/*
 * Pool of reusable Arrive animations. The constructor pre-fills 25 free instances, and
 * checkoutAnimation hands one out, creating a new one when the free list is empty, and records it
 * as used. Arrive.release returns only recorded instances to the free list. The type compared by
 * Arrive.transition is fixed to Arrive.class.
 */
package com.amazon.tv.animation;

import java.util.ArrayList;
import java.util.HashSet;

public final class AnimationCache<T extends Animation> {
   public final AnimationCache.AnimationFactory<T> mAnimationFactory;
   public final int mDesiredSize;
   public final ArrayList<T> mFreeAnimations;
   public final Class mGenericType;
   public final HashSet mUsedAnimations = new HashSet();

   @SuppressWarnings("unchecked")
   public AnimationCache(AnimationCache.AnimationFactory<T> animationFactory) {
      this.mAnimationFactory = animationFactory;
      this.mFreeAnimations = new ArrayList<>(25);
      this.mDesiredSize = 25;
      this.mGenericType = Arrive.class;

      for(int i = 0; i < 25; ++i) {
         this.mFreeAnimations.add((T)new Arrive());
      }

   }

   @SuppressWarnings("unchecked")
   public final T checkoutAnimation() {
      T animation;
      if(this.mFreeAnimations.isEmpty()) {
         animation = (T)new Arrive();
      } else {
         ArrayList<T> freeAnimations = this.mFreeAnimations;
         // Taking from the end of the list avoids shifting elements.
         animation = freeAnimations.remove(freeAnimations.size() - 1);
      }

      // Being in the used set is what lets Arrive.release put the instance back; an unrecorded
      // instance is ignored there.
      this.mUsedAnimations.add(animation);
      return animation;
   }

   public interface AnimationFactory<T extends Animation> {
   }
}
