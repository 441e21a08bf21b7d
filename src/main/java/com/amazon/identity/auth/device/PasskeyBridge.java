/*
 * Exposes passkey creation and sign-in to page JavaScript. Each JavascriptInterface entry point
 * passes the raw request string to invokeWithEncoding with a callback that receives the parsed
 * JSON, a promise and the caller's URL, and forwards them to startCreateCredential or
 * startGetCredential. Those methods start a timer, check the origin against an allowlist drawn
 * from options, build an androidx credential request and hand it to the CredentialManagerWrapper
 * with the origin as a URL. JSON errors settle the promise with a parse-failure error instead.
 */
package com.amazon.identity.auth.device;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetPasswordOption;
import androidx.credentials.GetPublicKeyCredentialOption;

import com.amazon.identity.auth.device.framework.webauthn.CredentialManagerError;
import com.amazon.identity.auth.device.framework.webauthn.CredentialManagerWrapper;
import com.amazon.identity.mobi.common.javascript.AsyncJavaScriptCall;
import com.amazon.identity.mobi.common.javascript.Promise;
import com.amazon.identity.mobi.common.utils.UrlCommonUtils;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PasskeyBridge extends JavaScriptBridgeBase {
    private static final String TAG = "PasskeyJavaScriptBridge";

    public final CredentialManagerWrapper credentialManager;
    public final Bundle options;

    public PasskeyBridge(WebView webView, Activity activity, Bundle options) {
        super(webView, TAG);
        credentialManager = new CredentialManagerWrapper(activity);
        // A null options Bundle is replaced by an empty one, so the allowlist checks always
        // receive a Bundle.
        this.options = options != null ? options : new Bundle();
    }

    /**
     * Creates a new credential
     * @param publicKeyRequest WebAuthn request to create a new credential
     */
    @JavascriptInterface
    public void createCredential(final String publicKeyRequest) {
        invokeWithEncoding(
                "IDENTITY_MOBILE_PASSKEY",
                "createCredential",
                publicKeyRequest,
                new AsyncJavaScriptCall() {
                    @Override
                    public void run(final JSONObject request, final Promise promise, final String requestorUrl) {
                        startCreateCredential(request, promise, requestorUrl);
                    }
                });
    }

    /**
     * Gets an existing credential
     * @param publicKeyRequest WebAuthn request to login with an existing credential
     */
    @JavascriptInterface
    public void getCredential(final String publicKeyRequest) {
        invokeWithEncoding(
                "IDENTITY_MOBILE_PASSKEY",
                "getCredential",
                publicKeyRequest,
                new AsyncJavaScriptCall() {
                    @Override
                    public void run(final JSONObject request, final Promise promise, final String requestorUrl) {
                        startGetCredential(request, promise, requestorUrl);
                    }
                });
    }

    public final void startCreateCredential(final JSONObject request, final Promise promise, final String requestOrigin) {
        Logger.info(TAG, "Start creating credential");

        // The timer starts before the origin check and is passed to the handler, which stops it on
        // rejection.
        final ActorCallback timer = ActorCallback.start(TAG + ":createCredential");

        // Creation checks only the host of the origin, while getting a credential checks the full
        // URL through isAllowedUrl; a disallowed origin ends the call here, before any handler is
        // built.
        if (!UrlAllowlistChecker.isAllowedHost(requestOrigin, options)) {
            return;
        }

        final CreateCredentialHandler handler = new CreateCredentialHandler(this, promise, timer);
        try {
            // getJSONObject throws JSONException when publicKey is missing or not an object, which
            // lands in the catch and rejects with ENROLLMENT_REQUEST_JSON_PARSE_FAILED; the object
            // is passed on re-serialized as the request JSON.
            final JSONObject publicKey = request.getJSONObject("publicKey");

            final CreatePublicKeyCredentialRequest credentialRequest = new CreatePublicKeyCredentialRequest(
                    publicKey.toString());

            credentialManager.createCredentialAsync(
                    credentialRequest,
                    UrlCommonUtils.createUrl(requestOrigin),
                    handler);

        } catch (final JSONException e) {
            Logger.error(TAG, "Invalid input for CreateCredential", e);
            handler.rejectWith(CredentialManagerError.ENROLLMENT_REQUEST_JSON_PARSE_FAILED);
        }
    }

    public final void startGetCredential(final JSONObject request, final Promise promise, final String requestOrigin) {
        Logger.info(TAG, "Start getting credential");

        final ActorCallback timer = ActorCallback.start(TAG + ":getCredential");

        if (!UrlAllowlistChecker.isAllowedUrl(requestOrigin, options)) {
            return;
        }

        final GetCredentialCallback callback = new GetCredentialCallback(this, promise, timer);
        try {
            // Defaults to true when the key is absent or cannot be read as a boolean.
            final boolean preferImmediatelyAvailableCredentials =
                    request.optBoolean("preferImmediatelyAvailableCredentials", true);

            final GetCredentialRequest.Builder builder = new GetCredentialRequest.Builder()
                    .setPreferImmediatelyAvailableCredentials(preferImmediatelyAvailableCredentials);
            // Set once either a passkey or a password option has been added; it stays false only
            // when autofillMode named neither.
            boolean isOptionForPasskeyAdded = false;
            //Check Auth method
            boolean passkeyAsAuthMethod = false;
            // autofillMode is an optional array of strings; a missing array, or one without
            // passkey, leaves the passkey branch off.
            final JSONArray authMethods = request.optJSONArray("autofillMode");
            if (authMethods != null) {
                authMethods.toString();
                Logger.info(TAG);
                for (int i = 0; i < authMethods.length(); i++) {
                    if ("passkey".equals(authMethods.optString(i))) {
                        passkeyAsAuthMethod = true;
                        break;
                    }
                }
            }

            //Passkey option added only when it is chosen as auth method
            if (passkeyAsAuthMethod) {
                // publicKey is read only when it is needed, so a password-only request may omit it
                // without failing.
                final JSONObject publicKey = request.getJSONObject("publicKey");

                // The option takes the publicKey JSON with no client data hash and an empty set of
                // allowed providers.
                builder.addCredentialOption(new GetPublicKeyCredentialOption(
                        publicKey.toString(),
                        /* clientDataHash= */ null,
                        new HashSet<>()));
                isOptionForPasskeyAdded = true;
            }

            boolean passwordAsAuthMethod = false;
            final JSONArray otherAuthMethods = request.optJSONArray("autofillMode");
            if (otherAuthMethods != null) {
                otherAuthMethods.toString();
                Logger.info(TAG);
                for (int i = 0; i < otherAuthMethods.length(); i++) {
                    if ("password".equals(otherAuthMethods.optString(i))) {
                        passwordAsAuthMethod = true;
                        break;
                    }
                }
            }

            if (passwordAsAuthMethod) {
                // The password option is added alongside any passkey option, so one request can
                // carry both kinds of credential.
                builder.addCredentialOption(new GetPasswordOption());
                Logger.info(TAG, "Password autofill enabled so password option added to getCredential request");
                isOptionForPasskeyAdded = true;
            }

            // Fall back to the passkey option when no other option was requested
            if (!isOptionForPasskeyAdded){
                // Worked cases: autofillMode of passkey and password yields both options, password
                // alone yields only the password option, and a missing or unrelated list such as
                // otp yields only the passkey option, so the request never goes out empty.
                final JSONObject publicKey = request.getJSONObject("publicKey");
                builder.addCredentialOption(new GetPublicKeyCredentialOption(
                        publicKey.toString(),
                        /* clientDataHash= */ null,
                        new HashSet<>()));
            }

            // The built request and the origin as a URL go to the wrapper together with the
            // callback, which carries the promise and the timer.
            credentialManager.getCredentialAsync(
                    builder.build(),
                    UrlCommonUtils.createUrl(requestOrigin),
                    callback);
        } catch (final JSONException e) {
            Logger.error(TAG, "Invalid input for GetCredential", e);
            // A missing publicKey on either passkey path rejects with
            // AUTHENTICATION_REQUEST_JSON_PARSE_FAILED through the callback instead of reaching
            // the credential manager.
            callback.rejectWith(CredentialManagerError.AUTHENTICATION_REQUEST_JSON_PARSE_FAILED);
        }
    }
}
