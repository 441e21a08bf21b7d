/*
 * Shows a web-based profile picker inside the shared MAP webview activity template, which this
 * class feeds through its overrides: URL, account, cookies, remote callback, metrics prefix and
 * layout ids. initializeSelfParams reads the URL and account id from mExtraBundle. onCreate then
 * enables the JavaScript bridge and checks the account id. It fetches an OAuth access token on a
 * background thread and loads the page on the UI thread with that token as a request header. Each
 * failure, and the back key, sends an error bundle to the remote callback and finishes the
 * activity.
 */
package com.amazon.identity.auth.device.api;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.identity.auth.device.AppContext;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.MainThreadRunner;
import com.amazon.identity.auth.device.MetricsHelper;
import com.amazon.identity.auth.device.ObjectUtils;
import com.amazon.identity.auth.device.activity.MAPWebviewActivityTemplate;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.mobi.common.utils.UrlCommonUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ProfilePickerUIActivity extends MAPWebviewActivityTemplate
{
    /**
     * Set only in initializeSelfParams from the extras; onCreate depends on them already holding
     * the request values.
     */
    private String profilePickerUrl;
    private String accountId;

    /**
     * Application-level context kept so the background token request can build a TokenManagement
     * from it.
     */
    private AppContext accountHelper;

    @Override
    public void finishOnError(final Bundle errorBundle)
    {
        // The caller is told of the error before the activity closes, so every failure path
        // reports exactly once through this method.
        mRemoteCallback.onError(errorBundle);
        super.finish();
    }

    @Override
    public String getAPIName()
    {
        return "ProfilePickerUIActivity";
    }

    @Override
    public String getAccountToUse()
    {
        return accountId;
    }

    @Override
    public String[] getAuthCookies()
    {
        // Cookie keys come from a nested bundle; when that bundle is absent an empty array is
        // returned instead of null, so callers can iterate safely.
        return mExtraBundle.getBundle("account_cookies_for_request") != null ?
                mExtraBundle.getBundle("account_cookies_for_request")
                        .getStringArray("com.amazon.identity.auth.device.api.cookiekeys.all")
                        : new String[0] ;
    }

    @Override
    public String getMetricsPrefix()
    {
        return "ProfilePickerUIActivity_";
    }

    @Override
    public RemoteCallbackWrapper getRemoteCallback()
    {
        // Bundle.getParcelable gives null when the key is missing.
        return mExtraBundle.getParcelable("profile_picker_callback");
    }

    @Override
    public String getURLToLoad()
    {
        return profilePickerUrl;
    }

    @Override
    public String getWebviewId()
    {
        return "profilepickerwebview";
    }

    @Override
    public String getWebviewLayoutId()
    {
        return "profilepickerwebviewlayout";
    }

    @Override
    public void initializeSelfParams()
    {
        Logger.debug("ProfilePickerUIActivity", "Initializing params for profile picker UI Activity");
        profilePickerUrl = mExtraBundle.getString("profile_picker_url");
        accountId = mExtraBundle.getString("com.amazon.dcp.sso.property.account.acctId");
        accountHelper = AppContext.getInstance(getApplicationContext());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        Logger.debug("ProfilePickerUIActivity", String.format("selectProfileWithUI called in package %s by package %s", getPackageName(), getCallingPackage()));
        super.onCreate(savedInstanceState);
        // The bridge is set up before any token request or page load, so a bridge failure ends the
        // activity with BAD_REQUEST and no network work starts.
        if (!enableProfilePickerBridge(mWebView)) {
            Logger.debug("ProfilePickerUIActivity", "Error occurred while enabling Profile Picker JS bridge for MAP WebView");
            finishOnError(MAPErrorCallbackHelper.getErrorBundle(MAPError.CommonError.BAD_REQUEST,
                    "Error occurred while enabling Profile Picker JS bridge for MAP WebView"));
            return;
        }
        // Null or empty account id is rejected, since the token lookup below needs it.
        if(TextUtils.isEmpty(accountId)) {
            finishOnError(MAPErrorCallbackHelper.getErrorBundle(MAPError.CommonError.BAD_REQUEST,"directedId is missing"));
            return;
        }
        // Token retrieval blocks on a Future, so it runs off the main thread to keep the UI
        // responsive.
        MainThreadRunner.runInBackground(new Runnable() {

            @Override
            public void run() {

                // Despite the variable name, this holds the account id, passed as the account
                // argument of getToken.
                String accessToken = accountId;
                Map<String, String> headers;
                AppContext applicationContext = accountHelper;
                TokenManagement tokenManagement = new TokenManagement(applicationContext);
                headers = null;
                    try {
                        // Waits at most 1000 ms; a timeout, interruption or any other exception
                        // lands in the catch and leaves headers null.
                        Bundle keyData = tokenManagement.getToken(accessToken,
                                "com.amazon.dcp.sso.token.oauth.amazon.access_token", null, null)
                                .get(1000, TimeUnit.MILLISECONDS);
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        // The token value stored under "value_key" becomes the x-amz-access-token
                        // header sent with the page request.
                        hashMap.put("x-amz-access-token", keyData.getString("value_key"));
                        headers = hashMap;
                    } catch (Exception exception) {
                        Logger.error("ProfilePickerUtils","Cannot get access token header");
                    }
                    // headers stays null only when the token call threw, which is reported as
                    // BAD_REQUEST.
                    if (headers == null) {
                        final Bundle errorBundle = MAPErrorCallbackHelper.getErrorBundle(MAPError.CommonError.BAD_REQUEST,
                                "Failed to get access token header");
                        finishOnError(errorBundle);
                        return;
                    }

                    final Map<String, String> requestHeaders = headers;
                    // WebView methods must be called on the UI thread, so the load is posted back
                    // there from the background runnable.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mWebView.loadUrl(profilePickerUrl, requestHeaders);
                        }
                    });


            }
        });
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Back is treated as the user cancelling: OPERATION_CANCELLED goes to the callback, then
        // normal back handling runs, and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            final Bundle errorBundle = MAPErrorCallbackHelper.getErrorBundle(
                    MAPError.CommonError.OPERATION_CANCELLED,
                    "The user closed the activity before profile selection completed");
            finishOnError(errorBundle);
            super.onBackPressed();
            return false;
        }
        // All other keys keep the default behaviour.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setupWebViewClient()
    {
        Logger.debug("ProfilePickerUIActivity", "Setting up webview client for profile picker activity.");
        mWebView.setWebViewClient(
                new WebViewClient()
                {
                    @Override
                    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error)
                    {
                        error.toString();
                        Logger.logTag("ProfilePickerUIActivity");
                        // Nothing more to do when the SSL error needs no default handling
                        if (!ObjectUtils.needsDefaultSslHandling(view, handler, error))
                        {
                            return;
                        }

                        // When no URL object comes back, nothing is logged or recorded and only
                        // the default handling below runs.
                        final URL url = UrlCommonUtils.createUrl(error.getUrl());
                        if (url != null)
                        {
                            // Records SSL error
                            final String urlPath = url.getHost() + url.getPath();
                            Logger.error("ProfilePickerUIActivity", "SSL error when hitting " + urlPath);
                            MetricsHelper.recordMetricWithDetail("MAPWebViewSSLError", urlPath);
                        }
                        // WebViewClient's default handling cancels the load that hit the SSL
                        // error.
                        super.onReceivedSslError(view, handler, error);
                    }
                }
        );
    }

    @SuppressLint("AddJavascriptInterface")
    private boolean enableProfilePickerBridge(final WebView webView)
    {
        // The bridge receives the extras, this activity, the remote callback and a Runnable it can
        // run to close the activity; that Runnable calls super.finish directly and sends no error
        // to the callback.
        return WebViewHelper.enableProfilePickerForWebView(webView, mExtraBundle, this,
                mRemoteCallback, new Runnable() {
            @Override
            public void run() {
                ProfilePickerUIActivity.super.finish();
            }
        });
    }
}
