/*
 * Reacts to a location-change broadcast by pushing the new country of residence and preferred
 * marketplace into the shared UserLocationManager, then refreshing weblab state and re-indexing
 * search hints for the new location. The three steps run in order inside onReceive: the location
 * update comes first, so the marketplace read for the weblab refresh is taken after it. The weblab
 * refresh runs on a background executor, and the indexing work is handed to the indexing workers
 * manager.
 */
package com.amazon.tv.settings.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.settings.v2.search.index.IndexRequest;
import com.amazon.tv.settings.v2.search.index.SearchIndexingDataWorkersManager;
import com.amazon.tv.settings.v2.search.models.IndexAction;
import com.amazon.tv.settings.v2.tv.accounts.AccountHelpers;
import com.amazon.tv.settings.v2.weblab.WeblabManager;
import com.amazon.tv.util.UserLocation;
import com.amazon.tv.util.UserLocationManager;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BroadcastReceiver that receives the changelocation broadcast and updates the
 * UserLocationManager singleton object about a change in the location
 */

public class UserLocationChangedReceiver extends BroadcastReceiver {
    public static final String TAG = com.amazon.tv.settings.v2.util.Utils.getSafeTag("UserLocationChangedReceiver");

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.i(TAG, "User location change broadcast received");
        // Both extras are read by key straight from the intent, so a missing extra yields a null
        // field in the UserLocation.
        UserLocationManager.sInstance.updateUserLocation(
                new UserLocation(intent.getStringExtra("countryOfResidence"),
                        intent.getStringExtra("preferredMarketplace")),
                true);

        Log.i(TAG, "Triggering update of weblab client as userlocation has changed");
        WeblabManager weblabManager = WeblabManager.getInstance(context);
        MAPAccountManager accountManager = new MAPAccountManager(weblabManager.mContext);
        // Only registered devices have an account to update the weblab client for
        String accountId = AccountHelpers.isDeviceRegistered(accountManager) ? accountManager.getAccount() : null;
        String preferredMarketplace = UserLocationManager.getPreferredMarketplace();
        // onReceive runs on the main thread, so the weblab refresh is handed to a fresh
        // single-thread executor instead of running inline.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(weblabManager.new CustomerRefresh(accountId, preferredMarketplace, context));
        executor.shutdown();

        Log.i(TAG, "Scheduling search hints indexer as userlocation has changed");
        SearchIndexingDataWorkersManager.getInstance(context.getApplicationContext()).startDataIndexingWorkers(
                IndexRequest.builder()
                        .indexAction(IndexAction.INDEX_ALL_INTENT_ACTION_FOR_USER_LOCATION_CHANGE)
                        .build());
    }
}
