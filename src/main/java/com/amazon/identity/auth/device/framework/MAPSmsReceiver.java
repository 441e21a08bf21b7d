/*
 * Handles SMS-retrieved broadcasts. It pulls the first six-digit code out of the message text and
 * posts a task to the main thread that delivers the code to the web view. When no code is found,
 * it logs and stops.
 */
package com.amazon.identity.auth.device.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.MainThreadRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the one-time code of a verification SMS (the SMS retriever broadcast) and submits it to the
 * page in the flow's web view.
 */
public final class MAPSmsReceiver extends BroadcastReceiver {
    public static final String ACTION_SMS_RETRIEVED = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    /**
     * Six digits standing alone: "code 482913." matches, but a run of seven digits does not.
     */
    private static final Pattern CODE = Pattern.compile("\\b(\\d{6})\\b");

    public final WebView mWebView;

    public MAPSmsReceiver(WebView webView) {
        this.mWebView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_SMS_RETRIEVED.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(EXTRA_SMS_MESSAGE);
        Matcher matcher = message == null ? null : CODE.matcher(message);
        if (matcher == null || !matcher.find()) {
            Logger.e("MAPSmsReceiver", "No verification code in the message");
            return;
        }
        // Posted rather than run here, because the web view is driven from the main thread.
        MainThreadRunner.postToMainThread(new VerificationCodeSubmitter(this, matcher.group(1), 0));
    }
}
