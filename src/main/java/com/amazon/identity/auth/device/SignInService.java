/*
 * Declares the sign-in contract: it reads the current account, device properties and account
 * names, starts authorization, token and registration requests, and launches sign-in UI in several
 * forms. Authorization and token requests return a MAPFuture, except startAuthorizationRequest,
 * which returns a ResponseCallback. Many methods also take an ActorCallback.
 */
package com.amazon.identity.auth.device;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.RegistrationType;
import com.amazon.identity.auth.device.api.SigninOption;

import java.util.HashSet;

public interface SignInService {
    String getCurrentAccountId();

    String getDeviceProperty(String key);

    HashSet getAccountNames();

    MAPFuture startAuthorization(Bundle bundle, Callback callback, ActorCallback actorCallback);

    /**
     * Takes the same inputs as startAuthorization plus an explicit account id.
     */
    MAPFuture startAuthorizationForAccount(Bundle bundle, Callback callback, ActorCallback actorCallback, String accountId);

    /**
     * Authorization here is driven by an AppSessionConfig instead of a Bundle and Callback.
     */
    MAPFuture startAuthorizationForRequest(String accountId, AppSessionConfig appSessionConfig, ActorCallback actorCallback);

    ResponseCallback startAuthorizationRequest(String accountId, String actorId, Bundle bundle, AuthContext authContext, ActorCallback actorCallback);

    MAPFuture startTokenRequest(String accountId, String tokenType, Bundle bundle, ActorCallback actorCallback);

    boolean isAccountRegistered(String accountId);

    /**
     * Takes the same parameters as beginRegistration.
     */
    void startRegistration(RegistrationType registrationType, Bundle bundle, AuthContext authContext, ActorCallback actorCallback);

    void beginRegistration(RegistrationType registrationType, Bundle bundle, AuthContext authContext, ActorCallback actorCallback);

    boolean isSignedIn();

    void completeSignIn(Bundle bundle, AuthContext authContext, ActorCallback actorCallback);

    /**
     * The launch methods differ in how the sign-in is chosen: a SigninOption, a type string, or a
     * Context with a second Bundle.
     */
    void launchSignIn(Activity activity, SigninOption signinOption, Bundle bundle, AuthContext authContext, ActorCallback actorCallback);

    void launchSignInWithOption(Activity activity, SigninOption signinOption, Bundle bundle, AuthContext authContext, ActorCallback actorCallback);

    void launchSignInForType(Activity activity, String signInType, Bundle bundle, AuthContext authContext, ActorCallback actorCallback);

    void launchSignInFromContext(Context context, Bundle bundle, Bundle extras, AuthContext authContext, ActorCallback actorCallback);

    /**
     * Takes the same arguments as launchSignInForType but is marked deprecated.
     */
    @Deprecated
    void launchLegacySignIn(Activity activity, String signInType, Bundle bundle, AuthContext authContext, ActorCallback actorCallback);
}
