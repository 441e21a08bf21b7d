/*
 * Runs once at class load: the static block sets initialized to 0 and creates a main-looper
 * Handler, an AsyncTaskManager executor and a BoundedPool.
 */
package com.amazon.tv.launcher;

import android.os.Handler;
import android.os.Looper;

import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.util.BoundedPool;
import com.amazon.tv.util.Releasable;

public final class Navigator {

  public static final int initialized;

  static {
    initialized = 0;
    new Handler(Looper.getMainLooper());
    AsyncTaskManager.getExecutor(1, true);
    new BoundedPool<Releasable>() {};
  }
}
