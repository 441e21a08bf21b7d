/*
 * Returns one customer attribute for an account, read from per-account user data storage unless it
 * is empty or a refresh is forced. On a fetch, it gets an OAuth access token for the calling
 * package, requests only that attribute's key, stores the answer and returns it. An unknown
 * attribute name or a null server response raises a UserProfileException with a MAPError code.
 */
package com.amazon.identity.auth.attributes;

import android.text.TextUtils;

import com.amazon.identity.auth.device.AppContext;
import com.amazon.identity.auth.device.ActorCallback;
import com.amazon.identity.auth.device.AppSessionConfig;
import com.amazon.identity.auth.device.CustomerAttributeRequest;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.storage.BaseDataStorage;
import com.amazon.identity.auth.device.token.OAuthTokenManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public final class UserProfileLogic
{
    /**
     * Maps accepted attribute names to the key requested from the server; only
     * "customer_relationship" is registered, so every other name is rejected.
     */
    public static final HashMap attributeKeys;
    public final AppContext context;
    public final BaseDataStorage storage;
    public final OAuthTokenManager tokenManager;
    
    static {
        (attributeKeys = new HashMap()).put("customer_relationship", "customer_relationship");
    }
    
    public UserProfileLogic(final AppContext context) {
        final BaseDataStorage storage = context.getDataStorage();
        final OAuthTokenManager tokenManager = new OAuthTokenManager(context);
        this.context = context;
        this.storage = storage;
        this.tokenManager = tokenManager;
    }
    
    public final String getCustomerAttribute(final ActorCallback callback, final String accountId, final String attributeName, final boolean forceRefresh) throws OAuthTokenManager.OAuthTokenManagerException, UserProfileException {
        final String attributeKey = (String)UserProfileLogic.attributeKeys.get(attributeName);
        // Unknown names fail with BAD_REQUEST here, before storage or the network is touched.
        if (TextUtils.isEmpty((CharSequence)attributeKey)) {
            final String format = String.format("Unknown attribute: %s", attributeName);
            Logger.log("UserProfileLogic", format);
            throw new UserProfileException(MAPError.CommonError.BAD_REQUEST, format);
        }
        final String cachedValue = this.storage.getUserData(accountId, attributeName);
        String value;
        // An empty cached string counts as missing, so it triggers a fetch just as
        // forceRefresh=true does.
        if (TextUtils.isEmpty((CharSequence)cachedValue) || forceRefresh) {
            final String accessToken = this.tokenManager.getToken(accountId, new AppSessionConfig(this.context.getPackageName(), "com.amazon.dcp.sso.token.oauth.amazon.access_token"), null, callback);
            final Set<String> singleton = (Set<String>)Collections.singleton(attributeKey);
            final HashMap hashMap = new HashMap();
            final JSONObject response = new CustomerAttributeRequest(accountId, accessToken, (Set)singleton, this.context, callback).execute();
            if (response == null) {
                Logger.log("UserProfileLogic", "cannot get user profile");
                throw new UserProfileException(MAPError.CommonError.SERVER_ERROR, "Cannot get customer attributes");
            }
            // optString gives "" for a key absent from the response, which the check below turns
            // into "default".
            for (final String key : singleton) {
                hashMap.put(key, response.optString(key));
            }
            value = (String)hashMap.get(attributeKey);
            // An empty customer relationship from the server is stored as "default"
            if (TextUtils.equals((CharSequence)attributeName, (CharSequence)"customer_relationship") && TextUtils.isEmpty((CharSequence)value)) {
                value = "default";
            }
            // Stores under the fixed "customer_relationship" name; with the single registered name
            // this is the same entry read from storage above, so the next call without
            // forceRefresh returns it.
            this.storage.setUserData(accountId, "customer_relationship", value);
        }
        else {
            value = cachedValue;
        }
        return value;
    }
    
    /**
     * Pairs a MAPError category with the message: BAD_REQUEST for unknown names and SERVER_ERROR
     * when no response arrives.
     */
    public static final class UserProfileException extends Exception
    {
        public final MAPError.CommonError mError;
        public final String mErrorMessage;
        
        public UserProfileException(final MAPError.CommonError mError, final String mErrorMessage) {
            super(mErrorMessage);
            this.mError = mError;
            this.mErrorMessage = mErrorMessage;
        }
    }
}
