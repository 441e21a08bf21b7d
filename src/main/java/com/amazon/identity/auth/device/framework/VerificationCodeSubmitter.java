/*
 * Asks the web view's page whether window.submitVerificationCode is defined yet. If it is, a
 * CodeSubmitter carrying the code is posted to the main thread. Otherwise a DelayedCodeSubmitter
 * waits and rebuilds this class with a higher count, and the checks stop once the count reaches 3.
 */
package com.amazon.identity.auth.device.framework;

import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.MainThreadRunner;

public final class VerificationCodeSubmitter implements Runnable {
  public final String mCode;
  public final MAPSmsReceiver mMAPSmsReceiver;
  public final int mSubmitRetryCount;
  
  public VerificationCodeSubmitter(MAPSmsReceiver receiver, String code, int submitRetryCount)
  {
    this.mMAPSmsReceiver = receiver;
    this.mCode = code;
    this.mSubmitRetryCount = submitRetryCount;
  }
  
  @Override
  public final void run()
  {
    WebView webView = this.mMAPSmsReceiver.mWebView;
    // Checks whether the page has defined its submit function yet; retries later if not
    ValueCallback callback = new ValueCallback()
    {
      @Override
      public final void onReceiveValue(Object result)
      {
        MAPSmsReceiver receiver = VerificationCodeSubmitter.this.mMAPSmsReceiver;
        String str = (String)result;
        // evaluateJavascript hands back a JSON-encoded result, so a defined function arrives as
        // the string "function" with its quotes included.
        boolean isFunction = TextUtils.equals(str, "\"function\"");
        String code = VerificationCodeSubmitter.this.mCode;
        if (isFunction)
        {
          MainThreadRunner.postToMainThread(new CodeSubmitter(receiver, code));
          return;
        }
        int j = VerificationCodeSubmitter.this.mSubmitRetryCount;
        // For example, a chain started at 0 checks at counts 0, 1, 2 and 3, which allows at most
        // three delayed retries before it gives up.
        if (j < 3) {
          MainThreadRunner.runInBackground(new DelayedCodeSubmitter(receiver, code, j));
        } else {
          Logger.e("MAPSmsReceiver", "Failed submitting OTP code after retrying.");
        }
      }
    };
    webView.evaluateJavascript("typeof window.submitVerificationCode", callback);
  }
}
