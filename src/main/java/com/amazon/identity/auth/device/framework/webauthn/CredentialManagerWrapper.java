/*
 * Wraps the androidx CredentialManager so an Activity can create and get passkey credentials,
 * reporting failures as CredentialManagerError values. The constructor builds a
 * CredentialManagerSession only when AppUtils.isSupported() is true and creation does not throw.
 * Otherwise session stays null, and each later call rejects with NO_CREDENTIAL_MANAGER_ERROR. Both
 * async methods check the session first, then check the endpoint with SecureUrlChecker, rejecting
 * with INSECURE_ENVIRONMENT_ERROR, before delegating with a MainThreadExecutor. On API 34 and
 * above, a get request that holds a password option goes through prepareGetCredentialAsync and
 * PrepareGetCredentialCallback instead.
 */
package com.amazon.identity.auth.device.framework.webauthn;

import android.app.Activity;
import android.os.Build;

import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialOption;
import androidx.credentials.GetCredentialRequest;

import com.amazon.identity.auth.device.AppUtils;
import com.amazon.identity.auth.device.CreateCredentialHandler;
import com.amazon.identity.auth.device.GetCredentialCallback;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.SecureUrlChecker;
import com.amazon.identity.mobi.common.utils.MainThreadExecutor;

import java.net.URL;

/**
 * wrapper class for CredentialManager
 * 1. provide session
 * 2. access backing methods: create, authn
 */
public final class CredentialManagerWrapper
{
    /**
     * Null when the platform is unsupported or session creation threw; both async methods test it
     * on every call.
     */
    public CredentialManagerSession session;

    public CredentialManagerWrapper(Activity activity) {
        if (AppUtils.isSupported()) {
            try {
                this.session = new CredentialManagerSession(activity);
            } catch (Exception e) {
                Logger.logError(
                        "CredentialManagerWrapper",
                        "Cannot create CredentialManager", e);
            }
        }
    }

    /**
     * Keeps the Activity together with the CredentialManager created from it, so later calls use
     * the same context.
     */
    public static final class CredentialManagerSession
    {
        public final Activity activity;
        public final CredentialManager credentialManager;

        public CredentialManagerSession(Activity activity) {
            this.activity = activity;
            this.credentialManager = CredentialManager.Companion.create(activity);
        }
    }


    public final void createCredentialAsync(
        CreatePublicKeyCredentialRequest createPublicKeyCredentialRequest,
        URL endpointForSecurityCheck,
        CreateCredentialHandler callback) {

        // Order matters: a missing session is reported before the endpoint is checked, so an
        // unsupported device always gets NO_CREDENTIAL_MANAGER_ERROR.
        if (session != null) {
            if (SecureUrlChecker.isSecure(endpointForSecurityCheck)) {
                CredentialManager credentialManager = session.credentialManager;
                Activity activity = session.activity;
                // The null argument means no cancellation signal is passed, and
                // callback.createCallback() adapts the handler to the manager's callback type.
                credentialManager.createCredentialAsync(
                        activity,
                        createPublicKeyCredentialRequest,
                        null,
                        new MainThreadExecutor(),
                        callback.createCallback());
            } else {
                callback.rejectWith(CredentialManagerError.INSECURE_ENVIRONMENT_ERROR);
            }
        } else {
            callback.rejectWith(CredentialManagerError.NO_CREDENTIAL_MANAGER_ERROR);
        }
    }


    public final void getCredentialAsync(
        GetCredentialRequest getCredentialRequest,
        URL endpointForSecurityCheck,
        GetCredentialCallback callback) {
        if (session != null) {
            if (SecureUrlChecker.isSecure(endpointForSecurityCheck)) {
                boolean isPasswordCredentialEnabled = false;
                // Below API 34 the options are not scanned, so even a password option takes the
                // direct getCredentialAsync path.
                if (Build.VERSION.SDK_INT >= 34) {
                    // The loop stops at the first password option; for options [public key,
                    // password] the flag turns true on the second one.
                    for (CredentialOption cso : getCredentialRequest.getCredentialOptions()) {
                        if (cso.getType()
                            .equals(
                                "android.credentials.TYPE_PASSWORD_CREDENTIAL")
                            ) {
                            isPasswordCredentialEnabled = true;
                            break;
                        }
                    }
                    // When any option is a password credential, the request is prepared first and
                    // the credential is then got through the prepared handle; the result or error
                    // still reaches the caller's callback on the main thread.
                    if (isPasswordCredentialEnabled) {
                        Logger.logDebug(
                            "CredentialManagerWrapper",
                            "getCredentialAsync password credential enabled");
                        PrepareGetCredentialCallback prepCallback = new PrepareGetCredentialCallback(
                            session.credentialManager, session.activity, callback.getCallback());
                        CredentialManager credentialManager = session.credentialManager;
                        credentialManager.prepareGetCredentialAsync(
                            getCredentialRequest,
                            null,
                            new MainThreadExecutor(),
                            prepCallback);
                        // Returning here keeps the direct getCredentialAsync below from also
                        // running for the same request.
                        return;
                    }
                }
                CredentialManager credentialManager = session.credentialManager;
                Activity activity = session.activity;
                // The same result callback is used here as in the prepared path, so the caller
                // handles both flows the same way.
                credentialManager.getCredentialAsync(
                    activity,
                    getCredentialRequest,
                    null,
                    new MainThreadExecutor(),
                    callback.getCallback());
            } else {
                callback.rejectWith(CredentialManagerError.INSECURE_ENVIRONMENT_ERROR);
            }
        } else {
            callback.rejectWith(CredentialManagerError.NO_CREDENTIAL_MANAGER_ERROR);
        }
    }
}
