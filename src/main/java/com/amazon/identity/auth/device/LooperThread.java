/*
 * Runs a message loop on its own thread and publishes a Handler bound to that loop as
 * MainThreadRunner.mainHandler.
 */
package com.amazon.identity.auth.device;

import android.os.Handler;
import android.os.Looper;

public final class LooperThread extends Thread {
   @Override
   public final void run() {
      Looper.prepare();
      MainThreadRunner.mainHandler = new Handler();
      Looper.loop();
   }
}
