// Stand-in for the account sign-in and token servers (device registration, access tokens, cookies,
// customer attributes). The servers are not rebuilt: this keeps the accounts a run registers in
// SharedPreferences and issues random tokens and cookies for them.
package com.amazon.identity.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class SignInServer {
    /** How long an issued access token is valid. */
    public static final long ACCESS_TOKEN_LIFETIME_MS = 60L * 60L * 1000L;

    private static final String PREFS = "sign_in_server_stand_in";
    private final SharedPreferences mPrefs;
    private final SecureRandom mRandom = new SecureRandom();

    public SignInServer(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Signs a login in and registers the device to its account. The first sign-in of a login creates
     * the account with that password and the given attributes; later ones must give the same
     * password. Returns the account id, name and refresh token, or null when refused.
     */
    public Bundle register(String login, String password, String displayName, Bundle attributes) {
        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            return null;
        }
        String accountId = mPrefs.getString("login." + login, null);
        SharedPreferences.Editor editor = mPrefs.edit();
        if (accountId == null) {
            accountId = "amzn1.account." + UUID.randomUUID().toString().replace("-", "").toUpperCase();
            editor.putString("login." + login, accountId)
                    .putString(accountId + ".password", password)
                    .putString(accountId + ".name", displayName != null ? displayName : login);
            if (attributes != null) {
                Set<String> keys = new HashSet<>();
                for (String key : attributes.keySet()) {
                    editor.putString(accountId + ".attr." + key, String.valueOf(attributes.get(key)));
                    keys.add(key);
                }
                editor.putStringSet(accountId + ".attrs", keys);
            }
        } else if (!password.equals(mPrefs.getString(accountId + ".password", null))) {
            return null;
        }
        String refreshToken = "Atnr|" + randomToken();
        editor.putString("refresh." + refreshToken, accountId).commit();
        Bundle result = new Bundle();
        result.putString("account_id", accountId);
        result.putString("display_name", mPrefs.getString(accountId + ".name", login));
        result.putString("refresh_token", refreshToken);
        return result;
    }

    /** Ends a device registration: the refresh token stops working. */
    public boolean deregister(String refreshToken) {
        if (accountFor(refreshToken) == null) {
            return false;
        }
        mPrefs.edit().remove("refresh." + refreshToken).commit();
        return true;
    }

    /** An access token for the package, valid ACCESS_TOKEN_LIFETIME_MS; null for an unknown refresh token. */
    public String issueAccessToken(String refreshToken, String packageName) {
        if (accountFor(refreshToken) == null || packageName == null) {
            return null;
        }
        return "Atna|" + randomToken();
    }

    /** Session cookies for a domain; null for an unknown refresh token. */
    public String[] issueCookies(String refreshToken, String domain) {
        String accountId = accountFor(refreshToken);
        if (accountId == null || domain == null || domain.isEmpty()) {
            return null;
        }
        String cookieDomain = domain.startsWith(".") ? domain : "." + domain;
        return new String[] {
                "session-id=" + randomToken() + "; Domain=" + cookieDomain + "; Path=/; Secure",
                "session-token=" + randomToken() + "; Domain=" + cookieDomain + "; Path=/; Secure; HttpOnly"
        };
    }

    /** The customer attributes of the account the refresh token belongs to; null for an unknown token. */
    public Bundle getCustomerAttributes(String refreshToken) {
        String accountId = accountFor(refreshToken);
        if (accountId == null) {
            return null;
        }
        Bundle attributes = new Bundle();
        for (String key : mPrefs.getStringSet(accountId + ".attrs", new HashSet<String>())) {
            attributes.putString(key, mPrefs.getString(accountId + ".attr." + key, null));
        }
        return attributes;
    }

    private String accountFor(String refreshToken) {
        return refreshToken == null ? null : mPrefs.getString("refresh." + refreshToken, null);
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        mRandom.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
