/*
 * Hands out signing credentials for an account and actor, caching them in a shared static map,
 * with a separate slot for calls that name no account. getOrCreateCredentials is synchronized and
 * builds AccountCredentials when a registered account exists, else CachedCredentials.
 * getAccountCredentials handles non-primary accounts itself and sends every other case to
 * getOrCreateCredentials. A cached entry is reused only while its requiresSigning() returns false.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.identity.auth.accounts.AmazonAccountManager;

import java.util.HashMap;

public final class CredentialsProvider
{
	/**
	 * Returned by getAccountCredentials when the named account does not exist; it is never stored
	 * in the cache.
	 */
	public static final CredentialsData emptyCredentials = new CredentialsData(null, null);
	/**
	 * Keys are the account id alone when no actor is given, else "actorId/accountId"; actor "a1"
	 * with account "x9" gives "a1/x9".
	 */
	public static final HashMap credentialsCache = new HashMap();
	/**
	 * Used instead of the map whenever accountId is null or empty.
	 */
	public static SigningCredentials defaultCredentials = null;

	public static synchronized SigningCredentials getOrCreateCredentials(Context context, String accountId, String actorId){
		Context applicationContext = context.getApplicationContext();
		SigningCredentials cachedCredentials;

		// TextUtils.isEmpty treats null and "" alike, so both read defaultCredentials.
		if (!TextUtils.isEmpty(accountId))
		{
			if (TextUtils.isEmpty(actorId))
			{
				cachedCredentials = (SigningCredentials)credentialsCache.get(accountId);
			}else
			{
				cachedCredentials = (SigningCredentials)credentialsCache.get(String.format("%s/%s", new Object[] { actorId, accountId }));
			}
		}else
		{
			cachedCredentials = defaultCredentials;
		}

		boolean isUsable;
		// An entry whose requiresSigning() is true is rebuilt and overwritten in the same slot
		// below.
		if (cachedCredentials != null && !cachedCredentials.requiresSigning()){
			isUsable = true;
		}else
			isUsable = false;

		if (isUsable){
			return cachedCredentials; 
		}

		SigningCredentials credentials;
		if (!new AmazonAccountManager(applicationContext).hasRegisteredAccount()){
			credentials = null;
		}else
		{
			credentials = new AccountCredentials(applicationContext, accountId, actorId);
		}

		// Without a registered account, fall back to credentials that need no account.
		if (credentials == null){
			MarketplaceRegions marketplaceRegions = new MarketplaceRegions(applicationContext);
			credentials = new CachedCredentials((ServiceContext) marketplaceRegions.context);
		}

		// The credentials are stored under the same key used for the lookup above, so the next
		// call with these ids finds them.
		if (!TextUtils.isEmpty(accountId)) {
			if (TextUtils.isEmpty(actorId))
				credentialsCache.put(accountId, credentials);
			else
				credentialsCache.put(String.format("%s/%s", new Object[] { actorId, accountId }), credentials);
		}else
			defaultCredentials = credentials;

		return credentials;
	}

	public static SigningCredentials getAccountCredentials(Context context, String accountId, String actorId)
	{
		AmazonAccountManager accountManager = new AmazonAccountManager(context);
		// A null accountId or the primary account takes the getOrCreateCredentials path and shares
		// its cache entries.
		if ((accountId != null) && (!accountManager.isPrimaryAccount(accountId)))
		{
			String cacheKey;
			if (TextUtils.isEmpty(actorId)) {
				cacheKey = accountId;
			}else {
				cacheKey = String.format("%s/%s", new Object[] { actorId, accountId });
			}
			SigningCredentials cachedCredentials = (SigningCredentials)credentialsCache.get(cacheKey);
			Context applicationContext = context.getApplicationContext();
			boolean isUsable;
			if ((cachedCredentials != null) && (!cachedCredentials.requiresSigning())) {
				isUsable = true;
			}else
				isUsable = false;

			if (isUsable) {
				return cachedCredentials;
			}

			AccountCredentials accountCredentials = null;
			// With a missing account, emptyCredentials is returned without caching, so each later
			// call checks the account again.
			if (!new AmazonAccountManager(applicationContext).doesAccountExist(accountId)) {
				Logger.error("AmazonAccountCredentials", "Error, the account given does not exist. Cannot construct account credentials");
			}else {
				accountCredentials = new AccountCredentials(applicationContext, accountId, actorId);
			}

			if (accountCredentials == null) {
				return emptyCredentials;
			}

			credentialsCache.put(cacheKey, accountCredentials);
			return accountCredentials;
		}

		return getOrCreateCredentials(context, accountId, actorId);
	}
}
