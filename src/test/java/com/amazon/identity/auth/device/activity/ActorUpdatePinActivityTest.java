/*
 * Robolectric tests drive the actor update-PIN screen through its web view client and check how
 * the flow ends. setUp registers an account first. startFlow then launches the activity with the
 * load and return URLs, the account and actor IDs, a cookie bundle and a callback that drops its
 * success or error bundle into the shared mResult array. Each test feeds a URL to the client
 * directly, and awaitResult pumps the main looper until a slot is filled or five seconds pass.
 */
package com.amazon.identity.auth.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.RegistrationType;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.auth.device.storage.LocalDataStorageV3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update-PIN web flow screen: it ends with the actor's token, or as cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ActorUpdatePinActivityTest {
    @After
    public void forgetTheAccounts() {
        // the account store is a process-wide singleton over this test's database: the next test starts unregistered
        com.amazon.identity.auth.device.storage.LocalDataStorageV3.sInstance = null;
    }

    /**
     * Slot 0 holds the success bundle and slot 1 the error bundle; awaitResult stops as soon as
     * either one is set.
     */
    private final Bundle[] mResult = new Bundle[2];
    private Context mContext;
    private String mAccount;

    @Before
    public void setUp() throws Exception {
        // The singleton is also cleared here, before registering, so the account store is rebuilt
        // over this test's database.
        LocalDataStorageV3.sInstance = null;
        mContext = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString("login", "viewer@example.com");
        data.putString("password", "secret");
        // get() blocks until registration finishes, so the account ID exists before any flow
        // starts.
        mAccount = new MAPAccountManager(mContext).registerAccount(RegistrationType.WITH_LOGIN_CREDENTIALS, data, null)
                .get().getString(MAPAccountManager.KEY_ACCOUNT_ID);
    }

    private WebView startFlow() {
        Bundle cookies = new Bundle();
        // The cookies travel under the same all-cookies key that the account API uses for cookie
        // arrays.
        cookies.putStringArray("com.amazon.identity.auth.device.api.cookiekeys.all", new String[] {"session-id=1"});
        Intent intent = new Intent(mContext, ActorUpdatePinActivity.class)
                .putExtra("load_url", "https://www.example.com/ap/pin")
                .putExtra("return_to_url", "https://www.example.com/ap/maplanding")
                .putExtra("account_id", mAccount)
                .putExtra("actor_id", "amzn1.actor.kid")
                .putExtra("actor_cookies_for_request", cookies)
                .putExtra("callback", new RemoteCallbackWrapper(new Callback() {
                    @Override
                    public void onSuccess(Bundle result) {
                        mResult[0] = result;
                    }

                    @Override
                    public void onError(Bundle errorBundle) {
                        mResult[1] = errorBundle;
                    }
                }));
        // setup() takes the activity through create, start and resume, so its web view and client
        // exist when it is returned.
        ActorUpdatePinActivity activity = Robolectric.buildActivity(ActorUpdatePinActivity.class, intent).setup().get();
        return activity.mWebView;
    }

    private void awaitResult() {
        // The deadline is uptime plus 5000 ms; if neither callback fires by then, the loop ends
        // and the test's own checks fail.
        long end = SystemClock.uptimeMillis() + 5000;
        while (mResult[0] == null && mResult[1] == null && SystemClock.uptimeMillis() < end) {
            // Idling the main looper runs posted work, and yielding gives any worker thread a turn
            // before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    @Test
    public void landingPageEndsTheFlowWithTheActorToken() {
        WebView webView = startFlow();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A true return means the client handles the landing URL itself instead of loading it,
        // even with a query string added to the return URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.com/ap/maplanding?done=1"));
        awaitResult();
        assertNotNull(mResult[0]);
        // A finished flow puts result_code 1 and a token beginning with Atna| into the success
        // bundle.
        assertEquals(1, mResult[0].getInt("result_code"));
        assertTrue(mResult[0].getString("actor_access_token").startsWith("Atna|"));
    }

    @Test
    public void cancelPageEndsTheFlowAsCancelled() {
        WebView webView = startFlow();
        // Cancellation is detected as soon as the page starts loading, from the openid.mode=cancel
        // parameter on the PIN URL.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://www.example.com/ap/pin?openid.mode=cancel", null);
        awaitResult();
        assertEquals(MAPError.CommonError.OPERATION_CANCELLED.getErrorCode(), mResult[1].getInt(MAPError.KEY_ERROR_CODE));
    }

    @Test
    public void aLinkWithoutAHostLoadsInThePage() {
        WebView webView = startFlow();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A mailto URL has no host, so the client returns false and the web view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
    }
}
