/*
 * Draws a press highlight behind a view. When the listener's animation starts, an optional
 * nine-patch background fades in over click_down_duration_ms, and a Timer then switches it to fade
 * out over click_up_duration_ms. The owning view's onDraw must call this class's onDraw, which
 * derives the alpha from the elapsed time and direction and keeps invalidating while a phase is
 * active. When the animation ends, drawing stops and the Listener is called on the view's thread.
 */
package com.amazon.tv.animation;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;


import com.amazon.tv.settings.v2.R;

import java.util.Timer;
import java.util.TimerTask;

public final class ClickAnimation {
   public NinePatchDrawable mBackground;
   public final Rect mClipBounds;
   /**
    * 1 while fading in, −1 while fading out, 0 when idle and nothing is drawn.
    */
   public int mDirection;
   public long mDuration;
   public final int mDownDuration;
   /**
    * Wall-clock start of the current phase in ms; mDuration holds that phase's length.
    */
   public long mStart;
   public final int mUpDuration;
   public final android.view.animation.Animation mAnimation;
   public final android.view.animation.Animation.AnimationListener mAnimationListener;
   public ClickAnimation.Listener mListener;
   public final View mView;

   public ClickAnimation(View view, AttributeSet attrs) {
      this.mDirection = 0;
      this.mStart = 0L;
      this.mDuration = 0L;
      this.mListener = null;
      this.mBackground = null;
      this.mClipBounds = new Rect();
      this.mAnimationListener = new android.view.animation.Animation.AnimationListener() {
         @Override
         public final void onAnimationEnd(android.view.animation.Animation animation) {
            // Resetting the direction stops onDraw from drawing and invalidating, and the callback
            // is posted to the view's message queue.
            ClickAnimation.this.mDirection = 0;
            ClickAnimation.this.mView.post(new Runnable() {
               @Override
               public final void run() {
                  ClickAnimation.Listener listener = ClickAnimation.this.mListener;
                  if(listener != null) {
                     listener.onClickFinished();
                  }

               }
            });
         }

         @Override
         public final void onAnimationRepeat(android.view.animation.Animation animation) {
         }

         @Override
         public final void onAnimationStart(android.view.animation.Animation animation) {
            ClickAnimation.this.mDirection = 1;
            ClickAnimation.this.mDuration = (long)ClickAnimation.this.mDownDuration;
            ClickAnimation.this.mStart = System.currentTimeMillis();
            final Timer timer = new Timer();
            // The captured start lets an old timer see that a newer press replaced mStart and
            // leave the newer fade-in alone.
            final long downStart = ClickAnimation.this.mStart;
            // after the down phase, fade back up
            TimerTask upTask = new TimerTask() {
               @Override
               public final void run() {
                  // Each start makes its own Timer, which is cancelled inside its only task so its
                  // thread can end.
                  timer.cancel();
                  ClickAnimation.this.mView.post(new Runnable() {
                     @Override
                     public final void run() {
                        if(ClickAnimation.this.mStart != downStart) {
                           return;
                        }
                        ClickAnimation.this.mDirection = -1;
                        ClickAnimation.this.mDuration = (long)ClickAnimation.this.mUpDuration;
                        ClickAnimation.this.mStart = System.currentTimeMillis();
                     }
                  });
               }
            };
            timer.schedule(upTask, ClickAnimation.this.mDuration);
         }
      };
      Context context = view.getContext();
      Resources resources = view.getResources();
      this.mView = view;
      this.mAnimation = AnimationUtils.loadAnimation(context, R.anim.click_bounce_animation);
      this.mDownDuration = resources.getInteger(R.integer.click_down_duration_ms);
      this.mUpDuration = resources.getInteger(R.integer.click_up_duration_ms);
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ClickAnimation);
      // A positive resource id at index 0 of the styleable sets the background, which must be a
      // nine-patch. Without one, onDraw draws nothing.
      int resourceId = array.getResourceId(0, -1);
      NinePatchDrawable background;
      if(resourceId > 0) {
         background = (NinePatchDrawable)view.getResources().getDrawable(resourceId);
      } else {
         background = null;
      }

      this.mBackground = background;
      array.recycle();
   }

   public final void onDraw(Canvas canvas) {
      if(this.mBackground != null && this.mDirection != 0) {
         // The progress is elapsed time over the phase length, clamped at 1. With a 100 ms phase,
         // 25 ms gives 0.25, and in the fade-out phase that becomes 0.75.
         float progress = (float)Math.min(System.currentTimeMillis() - this.mStart, this.mDuration) / (float)this.mDuration;
         if(this.mDirection < 0) {
            progress = 1.0F - progress;
         }

         // The value runs through the click animation's interpolator and is scaled to 0–255; zero
         // alpha skips the draw.
         int alpha = (int)(255.0F * this.mAnimation.getInterpolator().getInterpolation(progress));
         if(alpha > 0) {
            this.mBackground.setAlpha(alpha);
            Rect clipBounds = this.mClipBounds;
            // The highlight fills the canvas's current clip bounds.
            canvas.getClipBounds(clipBounds);
            this.mBackground.setBounds(clipBounds);
            this.mBackground.draw(canvas);
         }

         // Invalidating each frame keeps onDraw running until the end callback resets the
         // direction.
         this.mView.invalidate();
      }
   }

   public interface Listener {
      void onClickFinished();
   }
}
