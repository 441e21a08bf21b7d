package com.amazon.identity.auth.device.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.amazon.identity.auth.device.ActorCallback;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.SdkVersion;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.auth.device.framework.MAPSmsReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A screen that runs one web flow of the library (update a PIN, a phone number, pick a profile):
 * it shows the flow's layout, puts the account's cookies for the flow's URL into the web view and
 * reports the flow's end to the caller's callback (in the "callback" extra of its Intent). Back
 * walks back in the page history, then ends the flow as cancelled.
 */
public abstract class MAPWebviewActivityTemplate extends Activity {
    public Context mContext;
    public Bundle mExtraBundle;
    public WebView mWebView;
    public RemoteCallbackWrapper mRemoteCallback;
    public ActorCallback mTracer;
    public MAPSmsReceiver mSmsRetrieverManager;

    public abstract String getAPIName();

    public abstract String getAccountToUse();

    public abstract String[] getAuthCookies();

    public abstract String getMetricsPrefix();

    public abstract RemoteCallbackWrapper getRemoteCallback();

    public abstract String getURLToLoad();

    public abstract String getWebviewId();

    public abstract String getWebviewLayoutId();

    public abstract void initializeSelfParams();

    public abstract void setupWebViewClient();

    public abstract void finishOnError(Bundle errorBundle);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        mExtraBundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        mRemoteCallback = getRemoteCallback();
        mTracer = ActorCallback.start(getMetricsPrefix() + "Flow");
        setContentView(getResources().getIdentifier(getWebviewLayoutId(), "layout", getPackageName()));
        mWebView = findViewById(getResources().getIdentifier(getWebviewId(), "id", getPackageName()));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mSmsRetrieverManager = new MAPSmsReceiver(mWebView);
        initializeSelfParams();
        Logger.info(getAPIName(), "Starting the web flow for account " + getAccountToUse());
        String url = getURLToLoad();
        if (url != null) {
            String[] cookies = getAuthCookies();
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookies != null) {
                for (String cookie : cookies) {
                    cookieManager.setCookie(url, cookie);
                }
            }
            setupFrcCookie(url);
        }
        setupWebViewClient();
    }

    /**
     * Puts the "frc" cookie (the app and library the request comes from, as base64 JSON) on an
     * https URL before the page loads it.
     */
    public void setupFrcCookie(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri == null || !"https".equals(uri.getScheme()) || uri.getHost() == null) {
            return;
        }
        try {
            String info = new JSONObject().put("package", getPackageName())
                    .put("mapVersion", SdkVersion.getVersionString()).toString();
            String value = Base64.encodeToString(info.getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
            CookieManager.getInstance().setCookie(url, "frc=" + value + "; Domain=" + uri.getHost() + "; Secure; Path=/");
        } catch (JSONException e) {
            Logger.error(getAPIName(), "Cannot build the frc cookie", e);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        finishOnError(null);
    }

    @Override
    protected void onDestroy() {
        try {
            mContext.unregisterReceiver(mSmsRetrieverManager);
        } catch (IllegalArgumentException | NullPointerException notRegistered) {
            // the page never asked for the SMS code
        }
        if (mTracer != null) {
            mTracer.stop();
        }
        super.onDestroy();
    }
}
