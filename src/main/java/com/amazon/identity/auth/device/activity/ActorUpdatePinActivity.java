/*
 * Runs a PIN-change web page for an actor inside a WebView and reports how it ends through a
 * remote callback taken from the launch extras. initializeSelfParams copies the load URL, account,
 * actor and return URL from those extras and builds the JavaScript bridge. onCreate then exposes
 * that bridge, gets the token store and loads the URL on the UI thread. The WebViewClient from
 * setupWebViewClient watches navigation: cancel addresses, main-frame errors and SSL failures that
 * handleSslError passes on go to finishOnError. Reaching the landing path on the return host, or
 * the 404 path on any host, starts a fetch of the actor access token instead.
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

public class ActorUpdatePinActivity extends MAPWebviewActivityTemplate {

	/**
	 * Set in onCreate after super.onCreate and used only when navigation reaches the landing or
	 * 404 path.
	 */
	public TokenStorage tokenManager;
	public MapAndroidBridge jsBridge;

	/**
	 * Read from the extras in initializeSelfParams; any key missing from the bundle leaves its
	 * field null.
	 */
	public String loadUrl;
	public String accountId;
	public String returnToUrl;
	public String actorId;

	@Override
	public final void initializeSelfParams() {
		Logger.info(getAPIName(), "Initializing params for update pin UI Activity");
		loadUrl = mExtraBundle.getString("load_url");
		accountId = mExtraBundle.getString("account_id");
		returnToUrl = mExtraBundle.getString("return_to_url");
		actorId = mExtraBundle.getString("actor_id");
		// The bridge wraps mWebView, so the WebView must already exist when this runs.
		jsBridge = new MapAndroidBridge(mWebView, mSmsRetrieverManager);
	}

	@Override
	public final String getURLToLoad() {
		return loadUrl;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		Logger.info(getAPIName(), String.format("Update pin webview called in package %s by package %s", getPackageName(),
				getCallingPackage()));
		super.onCreate(savedInstanceState);
		// jsBridge is assigned only in initializeSelfParams, so it must have run before this line.
		// shouldInterceptRequest removes the bridge by this same name, so the two strings must
		// match.
		mWebView.addJavascriptInterface(jsBridge, "MAPAndroidJSBridge");
		tokenManager = TokenStorage.getInstance(mContext);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String urlToLoad = getURLToLoad();
                // TextUtils.isEmpty treats null and "" alike, so a missing load_url extra also
                // takes this branch.
                if (TextUtils.isEmpty(urlToLoad)) {
                	// No URL to load, so report the error and finish
                	mRemoteCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.INVALID_RESPONSE,
                    		"Received an empty URL from Panda for the update pin flow", true));
                	// The error goes to the caller before finish, so the caller always gets a
                	// result even though no page ever loads.
                	finish();
                } else {
                	mWebView.loadUrl(urlToLoad);
                }
			}
		});
	}

	@Override
	public final RemoteCallbackWrapper getRemoteCallback() {
		// Anything other than a RemoteCallbackWrapper stored under "callback" makes this cast
		// throw ClassCastException.
		return (RemoteCallbackWrapper) mExtraBundle.getParcelable("callback");
	}

	@Override
	public final String getWebviewId() {
		return "updatepinwebview";
	}

	@Override
	public final String getWebviewLayoutId() {
		return "updatepinwebviewlayout";
	}

	@Override
	public final String getMetricsPrefix() {
		return "ActorUpdatePinActivity_";
	}

	@Override
	public final void setupWebViewClient() {
		Logger.info(getAPIName(), "Setting up webview client for update pin activity.");
		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap bitmap) {
				Logger.trace(getAPIName());
				// Every page start is tested, so a redirect to a cancel address ends the flow with
				// OPERATION_CANCELLED.
				if (UriParser.isCancelUri(UriParser.parseUri(url))) {
					Logger.error(getAPIName(), "Customer cancelled the update pin flow");
					final Bundle data =
							MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.OPERATION_CANCELLED,
									"Customer cancelled the update pin flow", true);
					finishOnError(data);
				}
			}

			@Override
			public void onReceivedError(WebView view, final WebResourceRequest request, WebResourceError error) {
				// Only abort if the error is for the main frame.
				if (request == null || request.isForMainFrame()) {
					Logger.error(getAPIName(), "Got an error from the update pin webview. Aborting...");
					final Bundle data =
							MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.NETWORK_ERROR,
									"Got an error from the update pin webview. Aborting...", true);
					finishOnError(data);
				}
			}

			@Override
			public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {

				// When handleSslError returns false, this method returns without reporting or
				// finishing; only a true result ends the flow.
				if (!ObjectUtils.handleSslError(view, handler, error)) {
					return;
				}

				// Locale.ENGLISH keeps the digits ASCII on any device locale; a primary error of 3
				// yields "SSL Failure in update pin. SSL Error code 3.".
				final String genericErrorMsg = String.format(Locale.ENGLISH, "SSL Failure in update pin. SSL Error code %d.", error.getPrimaryError());
				final Bundle data =
						MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.NETWORK_ERROR,
								genericErrorMsg, false);
				finishOnError(data);
			}

			/**
			 * Removes the JS bridges when a page is loaded over plain http.
			 */
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String urlString) {
				Uri url = Uri.parse(urlString);
				// Only the exact scheme "http" matches, so https loads keep the bridges. Nothing
				// in this class adds them back, so they stay gone for later pages.
				if ("http".equals(url.getScheme())) {
					view.removeJavascriptInterface("MAPAndroidJSBridge");
					view.removeJavascriptInterface("FidoAuthenticatorJSBridge");
				}
				// Defers to the base class, so this override only strips bridges and never
				// supplies a response itself.
				return super.shouldInterceptRequest(view, urlString);
			}

			/**
			 * Fetches the actor access token once the flow lands on the return page or the error page.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String urlToLoad) {
				// The cookie setup runs for every navigation, before the URL is tested.
				setupFrcCookie(urlToLoad);
				URI uriPath = UriParser.parseUri(urlToLoad);
				final URI returnToUri = UriParser.parseUri(returnToUrl);
                // Only host and path are compared, with exact case-sensitive equals. For example,
                // a URL on the return URL's host with path "/ap/maplanding" and any scheme, port
                // or query matches.
                boolean isReturnToLocation =
                        (uriPath != null && returnToUri != null && uriPath.getHost() != null && uriPath.getHost().equals(returnToUri.getHost()) && "/ap/maplanding".equals(uriPath
                                .getPath()));
                // The 404 path matches on any host. An unparseable URL gives a null uriPath and
                // falls through to false, so the WebView loads it normally.
                if (isReturnToLocation || (uriPath != null && "/a/c/404".equals(uriPath.getPath()))) {
                	RemoteCallbackWrapper remoteCallbackWrapper = mRemoteCallback;
                	ActorCallback tracer = mTracer;
                	tokenManager.getActorToken(null, accountId, actorId, "com.amazon.dcp.sso.token.oauth.amazon.actor.access_token", null, null,
                			new ActorUpdatePinCallback(ActorUpdatePinActivity.this, remoteCallbackWrapper), tracer);
                	// Returning true keeps the WebView from loading the landing or 404 page; the
                	// callback handed this activity and the remote callback takes over.
                	return true;
                }
                return false;
			}
		};
		mWebView.setWebViewClient(webViewClient);
	}

	@Override
	public final void finishOnError(final Bundle extras) {
		// Reporting and finish both run in the posted runnable, not on the calling thread.
		MainThreadRunner.runInBackground(new Runnable() {

			@Override
			public void run() {
	            if (extras != null) {
	                mRemoteCallback.onError(extras);
	            }
	            else {
	                // A null bundle is reported as a customer cancellation, so the caller never
	                // gets an empty error.
	                MAPError error = MAPError.CommonError.OPERATION_CANCELLED;
	                mRemoteCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(error,
	                    "Operation cancelled by customer", true));
	            }
				finish();
			}
		});
	}

	@Override
	public final String getAccountToUse() {
		return accountId;
	}

	@Override
	public final String[] getAuthCookies() {
		final Bundle authCookiesBundle =
				mExtraBundle.getBundle("actor_cookies_for_request");
		// Requires the "actor_cookies_for_request" bundle in the extras; if it is absent,
		// getBundle returns null and this line throws NullPointerException.
		return authCookiesBundle.getStringArray("com.amazon.identity.auth.device.api.cookiekeys.all");
	}

	@Override
	public final String getAPIName() {
		return "ActorUpdatePinActivity";
	}
}
