/*
 * Fetches the user profile with the access token, asking only for the email claim, and records
 * that email as a known login in the user dictionary. run works only from the values captured by
 * the constructor. When the fetch returns null, or the profile has no non-empty email, the login
 * set stays empty and nothing is stored. Each store attempt is timed, and is then either counted
 * as a success or logged with an invalid-login metric.
 */
package com.amazon.identity.auth.accounts;

import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.ActorCallback;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.MetricsHelper;
import com.amazon.identity.auth.device.MetricsRecorder;
import com.amazon.identity.auth.device.ResultMarker;
import com.amazon.identity.auth.device.UserProfileFetcher;
import com.amazon.identity.auth.device.userdictionary.UserDictionaryDataStore;
import com.amazon.identity.auth.device.userdictionary.UserDictionaryHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public final class LoginEmailTask implements Runnable
{
    public final Bundle options;
    public final AccountHandler context;
    public final String accessToken;
    public final ActorCallback request;

    public LoginEmailTask(final AccountHandler context, final String accessToken, final Bundle options, final ActorCallback request) {
        this.context = context;
        this.accessToken = accessToken;
        this.options = options;
        this.request = request;
    }

    @Override
    public final void run() {
        final AccountHandler context = this.context;
        // Because this is a set, a login added twice is stored once; this method adds at most one
        // email.
        final HashSet logins = new HashSet<String>();
        final HashSet requestedClaims = new HashSet(Collections.singletonList("email"));
        final Bundle options = this.options;
        final ActorCallback request = this.request;
        final String accessToken = this.accessToken;
        // The profile's email claim is the account's login
        final JSONObject profile = new UserProfileFetcher(accessToken, options, requestedClaims, request).fetch();
        if (profile == null) {
            Logger.logError("AccountManagerLogic", "cannot get user profile");
        }
        else {
            // optString returns an empty string when the claim is missing, and the emptiness check
            // below then rejects it.
            final String email = profile.optString("email");
            if (!TextUtils.isEmpty((CharSequence)email)) {
                Logger.logDebug("AccountManagerLogic");
                logins.add(email);
            }
            // This check runs only when a profile was fetched; an empty set here means the email
            // claim was absent or empty.
            if (logins.isEmpty()) {
                Logger.logError("AccountManagerLogic", "Account has no login claim");
            }
        }
        final UserDictionaryHelper helper = UserDictionaryHelper.getInstance(context.context);
        final Iterator<String> iterator = (Iterator<String>)logins.iterator();
        while (iterator.hasNext()) {
            final String login = iterator.next();
            final ResultMarker store = helper.store;
            // Logins are written only when the helper's store is a UserDictionaryDataStore; any
            // other store skips the write without logging.
            if (store instanceof UserDictionaryDataStore) {
                String metricName;
                // The literal is never empty, so the name is always
                // UserDictionaryHelper_addNewLogin, which gives counters such as
                // UserDictionaryHelper_addNewLogin:Success.
                if (TextUtils.isEmpty("addNewLogin")) {
                    metricName = "UserDictionaryHelper";
                } else {
                    metricName = String.format("%s_%s", "UserDictionaryHelper", "addNewLogin");
                }
                final MetricsRecorder timer = MetricsHelper.startTimer("UserDictionaryHelper", "addNewLogin");
                try {
                    ((UserDictionaryDataStore) store).addNewLogin(login);
                    MetricsHelper.incrementCounter(metricName + ":Success");
                } catch (final UserDictionaryHelper.UserDictionaryInvalidUserLoginException e) {
                    Logger.logErrorWithMetric("UserDictionaryHelper", "username is invalid", e, metricName + ":InvalidUserLoginException");
                } finally {
                    // Stopping the timer in finally records the timing even when addNewLogin
                    // throws the invalid-login exception.
                    timer.stop();
                }
            }
        }
    }
}
