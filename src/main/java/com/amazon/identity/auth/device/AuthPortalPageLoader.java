/*
 * Runs once to start the sign-in page in a WebView that has no URL yet, or else only asks that
 * WebView to lay itself out again. On the first run it reads debug pairs from the app manifest and
 * stores them on the request. It then builds extra request headers and, if the activity has an
 * actor callback, creates its timing actors. Last, it loads the request's URL.
 */
package com.amazon.identity.auth.device;

import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.amazon.identity.auth.device.api.FederatedAuthConfig;
import com.amazon.identity.auth.device.endpoint.OpenIdRequest;
import com.amazon.tv.LauncherLibrary;

import java.util.HashMap;

public final class AuthPortalPageLoader implements Runnable {
    public final AuthPortalUIActivity activity;
    public final WebView webView;
    public final OpenIdRequest request;

    public AuthPortalPageLoader(AuthPortalUIActivity authPortalUIActivity, WebView webView, OpenIdRequest openIdRequest) {
        this.activity = authPortalUIActivity;
        this.webView = webView;
        this.request = openIdRequest;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // An empty or null URL means nothing has loaded yet. A later run with a page already set
        // skips all the work below and falls through to requestLayout().
        if (TextUtils.isEmpty(this.webView.getUrl())) {
            HashMap hashMap = new HashMap();
            try {
                // Reads comma-separated key=value pairs from the "debugParams" manifest meta-data.
                BaseBundle metaData = this.activity.getPackageManager().getApplicationInfo(this.activity.getPackageName(), 128).metaData;
                if (metaData != null) {
                    String debugParams = metaData.getString("debugParams");
                    if (!TextUtils.isEmpty(debugParams)) {
                        TextUtils.SimpleStringSplitter pairSplitter = new TextUtils.SimpleStringSplitter(',');
                        pairSplitter.setString(debugParams);
                        while (pairSplitter.hasNext()) {
                            String pair = pairSplitter.next();
                            TextUtils.SimpleStringSplitter keyValueSplitter = new TextUtils.SimpleStringSplitter('=');
                            keyValueSplitter.setString(pair);
                            // A pair with no '=' yields only a key and is skipped. In "a=b=c" only
                            // "b" is kept. A repeated key keeps its last value. For example,
                            // "stage=beta,x" gives {stage=beta}.
                            if (keyValueSplitter.hasNext()) {
                                String key = keyValueSplitter.next();
                                if (keyValueSplitter.hasNext()) {
                                    hashMap.put(key, keyValueSplitter.next());
                                }
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logErrorWithCause("AuthPortalUIActivity", "No meta found for this package", e);
            }
            // Set before getUrl() is called, so the URL is produced while the request holds these
            // values.
            this.request.debugParams = hashMap;
            String g = this.request.getUrl();
            // Extra HTTP headers for loadUrl. The token header is added only when the request
            // options carry a FederatedAuthConfig.
            HashMap<String, String> hashMap2 = new HashMap<>();
            FederatedAuthConfig federatedAuthConfig = (FederatedAuthConfig) this.request.options.getParcelable("federated_auth_config");
            if (federatedAuthConfig != null) {
                hashMap2.put("3p_access_token", federatedAuthConfig.getAccessToken());
            }
            Logger.logFormatted("Loading AuthPortal Signin Url: %s", new Object[]{g});
            ActorCallback actorCallback = this.activity.mActorCallback;
            // Actors are created only with a callback present. Each actor's name ends with the
            // URL's tag, so timings can be told apart per page.
            if (actorCallback != null) {
                AuthPortalUIActivity authPortalUIActivity = this.activity;
                authPortalUIActivity.mFirstOnPageStartedActor = actorCallback.createActor("AuthPortalUIActivity_FirstOnPageStarted:" + LauncherLibrary.getUrlTag(g));
                AuthPortalUIActivity authPortalUIActivity2 = this.activity;
                authPortalUIActivity2.mFirstPageLoadActor = authPortalUIActivity2.mActorCallback.createActor("AuthPortalUIActivity_FirstPageLoad:" + LauncherLibrary.getUrlTag(g));
                AuthPortalUIActivity authPortalUIActivity3 = this.activity;
                authPortalUIActivity3.mFirstPageRenderActor = authPortalUIActivity3.mActorCallback.createActor("AuthPortalUIActivity_FirstPageRender:" + LauncherLibrary.getUrlTag(g));
                AuthPortalUIActivity authPortalUIActivity4 = this.activity;
                authPortalUIActivity4.mBackPressedInWebViewActor = authPortalUIActivity4.mActorCallback.createActor("AuthPortalUIActivity_BackPressedInWebView:" + LauncherLibrary.getUrlTag(g));
            }
            ActorCallback actorCallback2 = this.activity.mActorCallback;
            if (actorCallback2 != null) {
                AuthPortalUIActivity authPortalUIActivity5 = this.activity;
                authPortalUIActivity5.mCriticalFeatureSetLoaded = actorCallback2.createActor("AuthPortalUIActivity_CriticalFeatureLoaded:" + LauncherLibrary.getUrlTag(g));
            }
            // Sends the headers with this first request only. Navigations the page makes later do
            // not carry them.
            this.webView.loadUrl(g, hashMap2);
            return;
        }
        // Runs only when a URL is already present.
        this.webView.requestLayout();
    }
}
