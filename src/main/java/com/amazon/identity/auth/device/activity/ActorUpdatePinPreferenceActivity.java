/*
 * Runs the web page that sets an actor's PIN preference inside a WebView and sends the result to a
 * remote callback taken from the launch extras. initializeSelfParams copies the load URL, account,
 * actor and return URL from the extras and builds the JavaScript bridge. onCreate exposes the
 * bridge, gets the token store and loads the URL on the UI thread, or reports an error and
 * finishes when the URL is empty. The client from setupWebViewClient turns cancel addresses,
 * main-frame errors and passed-on SSL failures into finishOnError calls. Reaching the landing path
 * on the return host starts a fetch of the actor access token.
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

public class ActorUpdatePinPreferenceActivity extends MAPWebviewActivityTemplate {

	/**
	 * Assigned in onCreate after super.onCreate and used only once the landing path is reached.
	 */
	public TokenStorage tokenManager;
	public MapAndroidBridge jsBridge;

	/**
	 * Filled from the extras by initializeSelfParams; a key missing from the bundle leaves the
	 * field null.
	 */
	public String loadUrl;
	public String accountId;
	public String returnToUrl;
	public String actorId;

	@Override
	public final void initializeSelfParams() {
		Logger.info(getAPIName(), "Initializing params for update pin preference UI Activity");
		loadUrl = mExtraBundle.getString("load_url");
		accountId = mExtraBundle.getString("account_id");
		returnToUrl = mExtraBundle.getString("return_to_url");
		actorId = mExtraBundle.getString("actor_id");
		// Built around mWebView, which therefore has to exist before this method runs.
		jsBridge = new MapAndroidBridge(mWebView, mSmsRetrieverManager);
	}

	@Override
	public final String getURLToLoad() {
		return loadUrl;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		Logger.info(getAPIName(), String.format("Update pin preference webview called in package %s by package %s",
				getPackageName(), getCallingPackage()));
		super.onCreate(savedInstanceState);
		// Relies on initializeSelfParams having set jsBridge, which nothing else assigns. The name
		// must match the one shouldInterceptRequest removes.
		mWebView.addJavascriptInterface(jsBridge, "MAPAndroidJSBridge");
		tokenManager = TokenStorage.getInstance(mContext);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String urlToLoad = getURLToLoad();
                // Null and "" both count as empty here, so a missing load_url extra is reported as
                // INVALID_RESPONSE.
                if (TextUtils.isEmpty(urlToLoad)) {
                	// No URL to load, so report the error and finish
                	mRemoteCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.INVALID_RESPONSE,
                    		"Received an empty URL from Panda for the update PIN preference flow", true));
                	// Finishing after onError means the caller hears of the failure before the
                	// activity closes.
                	finish();
                } else {
                	mWebView.loadUrl(urlToLoad);
                }
			}
		});
	}

	@Override
	public final RemoteCallbackWrapper getRemoteCallback() {
		// The cast throws ClassCastException if "callback" holds another Parcelable type.
		return (RemoteCallbackWrapper) mExtraBundle.getParcelable("callback");
	}

	@Override
	public final String getWebviewId() {
		return "updatepinpreferencewebview";
	}

	@Override
	public final String getWebviewLayoutId() {
		return "updatepinpreferencewebviewlayout";
	}

	@Override
	public final String getMetricsPrefix() {
		return "ActorUpdatePinPreferenceActivity_";
	}

	@Override
	public final void setupWebViewClient() {
		Logger.info(getAPIName(), "Setting up webview client for update pin preference activity.");
		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap bitmap) {
				Logger.trace(getAPIName());
				// Checked on every page start, so a cancel redirect at any step ends the flow as
				// OPERATION_CANCELLED.
				if (UriParser.isCancelUri(UriParser.parseUri(url))) {
					Logger.error(getAPIName(), "Customer cancelled the update pin preference flow");
					final Bundle data = MAPErrorCallbackHelper.getErrorBundleForActorAPI(
							MAPError.CommonError.OPERATION_CANCELLED, "Customer cancelled the update pin preference flow",
							true);
					finishOnError(data);
				}
			}

			@Override
			public void onReceivedError(WebView view, final WebResourceRequest request, WebResourceError error) {
				// Only abort if the error is for the main frame.
				if (request == null || request.isForMainFrame()) {
					Logger.error(getAPIName(), "Got an error from the update pin preference webview. Aborting...");
					final Bundle data = MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.NETWORK_ERROR,
							"Got an error from the update pin preference webview. Aborting...", true);
					finishOnError(data);
				}
			}

			@Override
			public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {

				// A false result from handleSslError leaves the activity running and reports
				// nothing.
				if (!ObjectUtils.handleSslError(view, handler, error)) {
					return;
				}

				// With Locale.ENGLISH, primary error 2 formats as "SSL Error code 2." whatever the
				// device locale.
				final String genericErrorMsg =
						String.format(Locale.ENGLISH, "SSL Failure in update pin preference. SSL Error code %d.",
								error.getPrimaryError());
				final Bundle data =
						MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.NETWORK_ERROR, genericErrorMsg,
								false);
				finishOnError(data);
			}

			/**
			 * Removes the JS bridges when a page is loaded over plain http.
			 */
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String urlString) {
				Uri url = Uri.parse(urlString);
				// Only plain "http" strips the bridges; once removed, this class never re-adds
				// them for later https pages.
				if ("http".equals(url.getScheme())) {
					view.removeJavascriptInterface("MAPAndroidJSBridge");
					view.removeJavascriptInterface("FidoAuthenticatorJSBridge");
				}
				// The base class result is returned unchanged, so requests load as usual.
				return super.shouldInterceptRequest(view, urlString);
			}

			/**
			 * Fetches the actor access token once the flow lands on the return page.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String urlToLoad) {
				// The cookie is set up for each navigation before the URL is examined.
				setupFrcCookie(urlToLoad);
				URI uriPath = UriParser.parseUri(urlToLoad);
				final URI returnToUri = UriParser.parseUri(returnToUrl);
				// Matches only when the host equals the return URL's host exactly and the path is
				// exactly "/ap/maplanding". Scheme, port and query are ignored, and an unparseable
				// URL never matches.
				boolean isReturnToLocation = (uriPath != null && returnToUri != null
						&& uriPath.getHost() != null && uriPath.getHost().equals(returnToUri.getHost()) && "/ap/maplanding".equals(uriPath.getPath()));
				// Only the landing path starts the token fetch here; any other URL returns false
				// and the WebView loads it normally.
				if (isReturnToLocation) {
					final RemoteCallbackWrapper remoteCallbackWrapper = mRemoteCallback;
					final ActorCallback tracer = mTracer;
					tokenManager.getActorToken(null, accountId, actorId,
							"com.amazon.dcp.sso.token.oauth.amazon.actor.access_token", null, null,
							new ActorUpdatePinPreferenceCallback(ActorUpdatePinPreferenceActivity.this,
									remoteCallbackWrapper), tracer);
					// Stops the WebView from loading the landing page; the callback built with
					// this activity finishes the flow.
					return true;
				}
				return false;
			}
		};
		mWebView.setWebViewClient(webViewClient);
	}

	@Override
	public final void finishOnError(final Bundle extras) {
		// The error report and finish run together inside the posted runnable.
		MainThreadRunner.runInBackground(new Runnable() {

			@Override
			public void run() {
				if (extras != null) {
					mRemoteCallback.onError(extras);
				} else {
					// A null bundle is reported as a customer cancellation rather than left empty.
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
		// The extras must contain the cookie bundle; without it getBundle returns null and this
		// line throws NullPointerException.
		return authCookiesBundle.getStringArray("com.amazon.identity.auth.device.api.cookiekeys.all");
	}

	@Override
	public final String getAPIName() {
		return "ActorUpdatePinPreferenceActivity";
	}

}
