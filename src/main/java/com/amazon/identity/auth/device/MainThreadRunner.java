/*
 * Static helpers for choosing a thread: they detect the main looper, run work inline or on a
 * shared named pool, and post work to the main thread. Tasks sent to the pool are wrapped so that
 * DataAccessChecker's access flag is read before scheduling and after each task.
 */
package com.amazon.identity.auth.device;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MainThreadRunner {
   public static Handler mainHandler;
   public static final NamedThreadPoolExecutor commonThreadPool;
   public static final Object[] EMPTY_ARGS = new Object[0];

   static {
      commonThreadPool = new NamedThreadPoolExecutor("MAPCommonThreadPool");
   }

   // Runs inline off the main thread, otherwise hands the task to the common pool
   public static void runInBackground(Runnable task) {
      if (!isOnMainThread()) {
         task.run();
      } else {
         executeOnPool(task);
      }
   }

   public static boolean isOnMainThread() {
      boolean onMainThread;
      // The null check keeps a missing main looper from matching a null myLooper, so the result is
      // false instead of true.
      if (Looper.getMainLooper() != null && Looper.getMainLooper() == Looper.myLooper()) {
         onMainThread = true;
      } else {
         onMainThread = false;
      }

      return onMainThread;
   }

   public static void executeOnPool(final Runnable task) {
      DataAccessChecker.accessFlag.get();
      Runnable wrapped = new Runnable() {
         @Override
         public final void run() {
            AtomicBoolean flag = DataAccessChecker.accessFlag;
            task.run();
            DataAccessChecker.accessFlag.get();
         }
      };
      commonThreadPool.execute(wrapped);
   }

   /**
    * A new Handler on the main looper is made on each call; the task runs later, never inline,
    * even when called from the main thread.
    */
   public static void postToMainThread(Runnable task) {
      (new Handler(Looper.getMainLooper())).post(task);
   }
}
