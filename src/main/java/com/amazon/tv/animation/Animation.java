/*
 * Base for time-driven animations: an IInterpolator sampled at an animation clock, in seconds,
 * that each update() advances. The clock follows FrameTime in real time or, when frame-locked,
 * steps a fixed 1/60 s per call. Each step is capped at 0.1 s and the total is clamped to the
 * duration. Arrive resets these time fields directly to reuse pooled instances.
 */
package com.amazon.tv.animation;

import com.amazon.tv.util.FrameTime;
import com.amazon.tv.util.Releasable;

import java.util.concurrent.TimeUnit;

public abstract class Animation implements Releasable {
   public static final int $r8$clinit = 0;
   public static final long MAX_UPDATE_TIMESTEP_NS;
   public static final long NANOS_PER_SEC;
   public static final long FRAME_UPDATE_TIME_NS;
   /**
    * Animation clock in ns; after update it never exceeds mDurationNs.
    */
   public long mAnimTimeNs;
   public long mDurationNs;
   public boolean mFrameLock;
   public long mFrameTimeNs;
   public IInterpolator mInterpolator;
   /**
    * Last raw clock reading, which the next update measures elapsed time from.
    */
   public long mRawTimeNs;

   static {
      long nanosPerSec = TimeUnit.SECONDS.toNanos(1L);
      NANOS_PER_SEC = nanosPerSec;
      // The cap comes to 100,000,000 ns and the frame step to round(1e9 / 60) = 16,666,667 ns.
      MAX_UPDATE_TIMESTEP_NS = Math.round((double)nanosPerSec * 0.1D);
      FRAME_UPDATE_TIME_NS = Math.round((double)NANOS_PER_SEC / 60.0D);
   }

   public Animation(IInterpolator interpolator, float duration, boolean frameLock) {
      this.mAnimTimeNs = 0L;
      this.mFrameTimeNs = 0L;
      this.mRawTimeNs = 0L;
      this.mInterpolator = interpolator;
      // Seconds become nanoseconds, so 0.25 becomes 250,000,000.
      this.mDurationNs = (long)(duration * NANOS_PER_SEC);
      long rawTime;
      // Frame-locked animations start the raw clock at 0 because update measures them against
      // mFrameTimeNs, which also starts at 0.
      if(frameLock) {
         rawTime = 0L;
      } else {
         rawTime = FrameTime.getNanos();
      }

      this.mAnimTimeNs = 0L;
      this.mFrameTimeNs = 0L;
      this.mRawTimeNs = rawTime;
      this.mFrameLock = frameLock;
   }

   /**
    * Leaves the interpolator null and the duration 0, so a caller must set both before use, as
    * Arrive.transition does.
    */
   public Animation() {
      this.mFrameTimeNs = 0L;
      this.mAnimTimeNs = 0L;
      this.mRawTimeNs = 0L;
   }

   public float initialPosition() {
      return this.mInterpolator.position((double)this.mAnimTimeNs / (double)NANOS_PER_SEC);
   }

   public float initialVelocity() {
      return this.mInterpolator.velocity((double)this.mAnimTimeNs / (double)NANOS_PER_SEC);
   }

   public boolean isComplete() {
      boolean complete = false;
      // a negative duration never completes
      if(this.mDurationNs >= 0L) {
         if(this.mAnimTimeNs >= this.mDurationNs) {
            complete = true;
         }
      }

      return complete;
   }

   @Override
   public void release() {
   }

   public float update() {
      // The frame counter advances on every call but is read only in frame-locked mode.
      this.mFrameTimeNs += FRAME_UPDATE_TIME_NS;
      long now;
      if(this.mFrameLock) {
         now = this.mFrameTimeNs;
      } else {
         now = FrameTime.getNanos();
      }

      long elapsed = now - this.mRawTimeNs;
      this.mRawTimeNs += elapsed;
      // A stall of 0.5 s advances the clock by only 0.1 s. Frame-locked, a 0.25 s animation needs
      // 15 calls: 14 give 233,333,338 ns, and the 15th passes 250,000,000 and is clamped.
      this.mAnimTimeNs += Math.min(elapsed, MAX_UPDATE_TIMESTEP_NS);
      this.mAnimTimeNs = Math.min(this.mAnimTimeNs, this.mDurationNs);
      return this.mInterpolator.position((double)this.mAnimTimeNs / (double)NANOS_PER_SEC);
   }
}
