/*
 * Runs a WebView flow in which a signed-in actor updates a phone number, then reports the outcome
 * through a remote callback taken from the launch extras. Setup reads the start URL, account,
 * actor and return-to URL from the extras and registers a JavaScript bridge before the page loads.
 * The WebView client watches navigation: a cancel URL, a main-frame load error or an SSL failure
 * all end the activity through finishOnError. A navigation to the landing path on the return-to
 * host instead starts an actor access-token fetch, whose callback receives the activity and the
 * remote callback to finish the flow.
 */
package com.amazon.identity.auth.device.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.identity.auth.device.ActorCallback;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.MainThreadRunner;
import com.amazon.identity.auth.device.MapAndroidBridge;
import com.amazon.identity.auth.device.ObjectUtils;
import com.amazon.identity.auth.device.UriParser;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.auth.device.token.TokenStorage;

import java.net.URI;
import java.util.Locale;

public class ActorUpdatePhoneNumberActivity extends MAPWebviewActivityTemplate
{
    public String accountId;
    public MapAndroidBridge jsBridge;
    /**
     * Only its host is used, as the host a navigation must match to count as the end of the flow.
     */
    public String returnToUrl;
    public TokenStorage tokenManager;
    public String urlToLoad;
    public String actorId;

    @Override
    public final void finishOnError(final Bundle paramBundle)
    {
        // Reporting and finish() run together off the UI thread, so the caller is told of the
        // error before the activity closes.
        MainThreadRunner.runInBackground(new Runnable()
        {
            @Override
            public final void run()
            {
                // A null bundle means no specific cause, so it is reported as a customer
                // cancellation.
                if (paramBundle != null)
                {
                    mRemoteCallback.onError(paramBundle);
                }
                else
                {
                    mRemoteCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.OPERATION_CANCELLED, "Operation cancelled by customer", true));
                }
                finish();
            }
        });
    }

    @Override
    public final String getAPIName()
    {
        return "ActorUpdatePhoneNumberActivity";
    }

    @Override
    public final String getAccountToUse()
    {
        return accountId;
    }

    @Override
    public final String[] getAuthCookies()
    {
        // The cookie keys sit in a bundle nested inside the extras, not in the extras themselves.
        return mExtraBundle.getBundle("actor_cookies_for_request").getStringArray("com.amazon.identity.auth.device.api.cookiekeys.all");
    }

    @Override
    public final String getMetricsPrefix()
    {
        return "ActorUpdatePhoneNumberActivity_";
    }

    @Override
    public final RemoteCallbackWrapper getRemoteCallback()
    {
        return (RemoteCallbackWrapper)mExtraBundle.getParcelable("callback");
    }

    @Override
    public final String getURLToLoad()
    {
        return urlToLoad;
    }

    @Override
    public final String getWebviewId()
    {
        return "updatephonenumberwebview";
    }

    @Override
    public final String getWebviewLayoutId()
    {
        return "updatephonenumberwebviewlayout";
    }

    @Override
    public final void initializeSelfParams()
    {
        Logger.debug("ActorUpdatePhoneNumberActivity", "Initializing params for update phone number UI Activity");
        urlToLoad = mExtraBundle.getString("load_url");
        accountId = mExtraBundle.getString("account_id");
        returnToUrl = mExtraBundle.getString("return_to_url");
        actorId = mExtraBundle.getString("actor_id");
        // The bridge wraps the current mWebView, so mWebView must already exist when this runs.
        jsBridge = new MapAndroidBridge(mWebView, mSmsRetrieverManager);
    }

    @Override
    public final void onCreate(Bundle paramBundle)
    {
        Logger.debug("ActorUpdatePhoneNumberActivity", String.format("Update phone number webview called in package %s by package %s", getPackageName(), getCallingPackage()));
        super.onCreate(paramBundle);
        // The bridge is registered under the same name that shouldInterceptRequest removes when a
        // plain http request is seen.
        mWebView.addJavascriptInterface(jsBridge, "MAPAndroidJSBridge");
        tokenManager = TokenStorage.getInstance(mContext);
        // Loading is posted to the UI thread because WebView calls must run there. An empty or
        // null URL ends the flow with INVALID_RESPONSE instead of loading a blank page.
        runOnUiThread(new Runnable()
        {
            @Override
            public final void run()
            {
                if (TextUtils.isEmpty(urlToLoad))
                {
                    // This path calls the remote callback and finish() directly on the UI thread
                    // rather than going through finishOnError.
                    mRemoteCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.INVALID_RESPONSE, "Received an empty URL from Panda for the update phone number flow", true));
                    finish();
                    return;
                }
                mWebView.loadUrl(urlToLoad);
            }
        });
    }

    @Override
    public final void setupWebViewClient()
    {
        Logger.debug("ActorUpdatePhoneNumberActivity", "Setting up webview client for update phone number activity.");
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public final void onPageStarted(WebView paramAnonymousWebView, String paramAnonymousString, Bitmap paramAnonymousBitmap)
            {
                Logger.trace("ActorUpdatePhoneNumberActivity");
                // The check runs as each page starts, so a redirect to a cancel URL ends the flow
                // before that page renders.
                if (UriParser.isCancelUrl(UriParser.parse(paramAnonymousString)))
                {
                    Logger.error("ActorUpdatePhoneNumberActivity", "Customer cancelled the update phone number flow");
                    finishOnError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.OPERATION_CANCELLED, "Customer cancelled the update phone number flow", true));
                }
            }

            @Override
            public final void onReceivedError(WebView paramAnonymousWebView, WebResourceRequest paramAnonymousWebResourceRequest, WebResourceError paramAnonymousWebResourceError)
            {
                // Failures of sub-resources such as images are ignored. Only a main-frame failure,
                // or one whose request is null, aborts the flow.
                if ((paramAnonymousWebResourceRequest != null) && (!paramAnonymousWebResourceRequest.isForMainFrame()))
                {
                    return;
                }
                Logger.error("ActorUpdatePhoneNumberActivity", "Got an error from the update phone number webview. Aborting...");
                finishOnError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.NETWORK_ERROR, "Got an error from the update phone number webview. Aborting...", true));
            }

            @Override
            public final void onReceivedSslError(WebView paramAnonymousWebView, SslErrorHandler paramAnonymousSslErrorHandler, SslError paramAnonymousSslError)
            {
                // When handleSslError returns false the error is left to that helper and the flow
                // continues. Only a true result ends the activity.
                if (!ObjectUtils.handleSslError(paramAnonymousWebView, paramAnonymousSslErrorHandler, paramAnonymousSslError))
                {
                    return;
                }
                // Locale.ENGLISH keeps the digits of the error code in the same form on any device
                // locale.
                String str = String.format(Locale.ENGLISH, "SSL Failure in update phone number. SSL Error code %d.", Integer.valueOf(paramAnonymousSslError.getPrimaryError()));
                finishOnError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.NETWORK_ERROR, str, false));
            }

            @Override
            public final WebResourceResponse shouldInterceptRequest(WebView paramAnonymousWebView, String paramAnonymousString)
            {
                // The scheme check is exact: an http request drops both JavaScript interfaces from
                // this WebView, while an https request leaves them in place.
                if ("http".equals(Uri.parse(paramAnonymousString).getScheme()))
                {
                    paramAnonymousWebView.removeJavascriptInterface("MAPAndroidJSBridge");
                    paramAnonymousWebView.removeJavascriptInterface("FidoAuthenticatorJSBridge");
                }
                // The default implementation returns null, so the WebView still loads the request
                // itself.
                return super.shouldInterceptRequest(paramAnonymousWebView, paramAnonymousString);
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView paramAnonymousWebView, String paramAnonymousString)
            {
                // The FRC cookie is set for every navigation, before the URL is checked for the
                // landing page.
                setupFrcCookie(paramAnonymousString);
                URI localURI = UriParser.parse(paramAnonymousString);
                // If either URL fails to parse, the landing-page test below fails and the
                // navigation proceeds normally.
                URI lURI = UriParser.parse(returnToUrl);
                // Landing page on the return-to host ends the flow and refreshes the actor token
                if ((localURI != null) && (lURI != null) && (localURI.getHost() != null) && (localURI.getHost().equals(lURI.getHost())) && ("/ap/maplanding".equals(localURI.getPath())))
                {
                    // For example, a URL on the return-to host whose path is exactly
                    // /ap/maplanding matches, while the path /ap/maplanding/ or the same path on
                    // another host does not.
                    RemoteCallbackWrapper localRemoteCallbackWrapper = mRemoteCallback;
                    String str1 = accountId;
                    String str2 = actorId;
                    ActorCallback localActorCallback = mTracer;
                    ActorUpdatePhoneNumberCallback localActorUpdatePhoneNumberCallback = new ActorUpdatePhoneNumberCallback(ActorUpdatePhoneNumberActivity.this, localRemoteCallbackWrapper);
                    // The callback receives both the activity and the remote callback, so it can
                    // report the token result and close the activity once the fetch completes.
                    tokenManager.getToken(null, str1, str2, "com.amazon.dcp.sso.token.oauth.amazon.actor.access_token", null, null, localActorUpdatePhoneNumberCallback, localActorCallback);
                    // Returning true stops the WebView from loading the landing page itself.
                    return true;
                }
                // Any other URL is loaded by the WebView as usual.
                return false;
            }
        });
    }
}
