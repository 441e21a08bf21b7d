package com.amazon.identity.auth.device;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.MultipleAccountManager;

import java.util.HashSet;

/**
 * Interface used to abstract sending intents and bundles to clients.
 */
public interface ActorCallbackBridge {

	/**
	 * @return the account name associated with this callback bridge.
	 */
	public String getAccountName();

	/**
	 * Sends the specified intent to the specified client.
	 * @param intent the intent to send
	 * @param package_name the package name for which this intent is intended
	 */
	public void sendIntent(Intent intent, String package_name);

	/**
	 * Sends the provided response bundles.
	 * @param responseBundle the response bundle
	 * @param extras any extras to add to the bundle
	 */
	public void sendBundles(Bundle responseBundle, Bundle extras);

	/**
	 * Sends the specified intent to the specified component.
	 * @param componentName the component to which to send this intent
	 * @param intent the intent to send to the component
	 * @param packageName the client for which this intent is intended
	 */
	void sendIntentToTarget(String componentName, Intent intent, String packageName);

	/**
	 * Sends the specified intent for the given accounts.
	 * @param packageName the client for which this intent is intended
	 * @param accountNames the accounts for which this intent is targeted
	 * @param intent the intent to send
	 * @param action the action for this intent
	 */
	void sendIntentToAccounts(String packageName, HashSet accountNames, Intent intent,
						  String action);

    /**
     * Checks whether a specific account exists.
     * @param accountName the account name of the account to check
     */
    boolean hasAccount(String accountName);

    /**
     * Returns the mapping types held for the given account under the given mapping mode. The mode
     * is an int whose meaning is left to the implementing class; an empty array is a valid answer.
     */
    MultipleAccountManager.AccountMappingType[] getAccountMappings(
            final int mappingMode, final String accountName);

	/**
	 * Handles the given intent.
	 * @param ingoingIntent the intent to handle
	 */
	void handleIntent(Intent ingoingIntent);

}
