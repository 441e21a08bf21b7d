/*
 * Runs one script in the receiver's web view that passes a verification code to the page.
 */
package com.amazon.identity.auth.device.framework;

import org.json.JSONObject;

/**
 * Hands a verification code to the page's submitVerificationCode function.
 */
public final class CodeSubmitter implements Runnable {
    private final MAPSmsReceiver receiver;
    private final String code;

    public CodeSubmitter(MAPSmsReceiver receiver, String code) {
        this.receiver = receiver;
        this.code = code;
    }

    @Override
    public void run() {
        // JSONObject.quote escapes the code into a string literal, e.g.
        // window.submitVerificationCode("482913").
        receiver.mWebView.evaluateJavascript("window.submitVerificationCode(" + JSONObject.quote(code) + ")", null);
    }
}
