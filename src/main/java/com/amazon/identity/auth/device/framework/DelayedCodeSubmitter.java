/*
 * Waits half a second off the main thread, then posts a new VerificationCodeSubmitter to the main
 * thread with the attempt count raised by one. This is the back-off step of the page-readiness
 * retry loop.
 */
package com.amazon.identity.auth.device.framework;

import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.MainThreadRunner;
import com.amazon.identity.auth.device.NamedThreadPoolExecutor;

public final class DelayedCodeSubmitter implements Runnable {
  public final int mAttempted;
  public final String mCode;
  public final MAPSmsReceiver mMAPSmsReceiver;
  
  public DelayedCodeSubmitter(MAPSmsReceiver receiver, String code, int attempted)
  {
    this.mMAPSmsReceiver = receiver;
    this.mCode = code;
    this.mAttempted = attempted;
  }
  
  @Override
  public final void run()
  {
    NamedThreadPoolExecutor threadPool = MainThreadRunner.commonThreadPool;
    int i;
    // Wait briefly before checking the page again
    try
    {
      // Blocking here is acceptable because VerificationCodeSubmitter schedules this class through
      // runInBackground, not on the main thread.
      Thread.sleep(500L);
      i = 1;
    }
    catch (InterruptedException e)
    {
      // Restores the interrupt flag, and the code is still resubmitted even though the full wait
      // was cut short.
      Thread.currentThread().interrupt();
      i = 0;
    }
    if (i == 0) {
      Logger.e("MAPSmsReceiver", "Interrupted when wait for submitVerificationCode", new InterruptedException());
    }
    i = this.mAttempted + 1;
    MAPSmsReceiver receiver = this.mMAPSmsReceiver;
    MainThreadRunner.postToMainThread(new VerificationCodeSubmitter(receiver, this.mCode, i));
  }
}
