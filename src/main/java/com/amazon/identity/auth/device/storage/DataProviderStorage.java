/*
 * Caches account and device data from a content provider in memory and writes changes back through
 * it. Each read takes `lock`, fills `accountCache` and `deviceDataCache` with one `getAllData`
 * command if they are empty, and answers from them. If the load fails, the read falls back to a
 * single-purpose command sent through `sendCommand`. Each write builds `ContentValues`, inserts,
 * updates or deletes through `providerClient`, then calls `clearCache` so the next read refetches
 * everything. Token and token-like user data reads first pass `accessChecker` against the current
 * directed ids.
 */
package com.amazon.identity.auth.device.storage;

import android.accounts.Account;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AccountData;
import com.amazon.identity.auth.device.AppContext;
import com.amazon.identity.auth.device.BundleJson;
import com.amazon.identity.auth.device.DataAccessChecker;
import com.amazon.identity.auth.device.InsertOperation;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.MainThreadRunner;
import com.amazon.identity.auth.device.ProviderClient;
import com.amazon.identity.auth.device.TaggedBundle;
import com.amazon.identity.auth.device.UpdateOperation;
import com.amazon.identity.auth.device.framework.RemoteMAPException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataProviderStorage extends BaseDataStorage {
    private static final String TAG = "IMPDataProviderDataStorage";

    /**
     * Empty projection passed to every query made by `ExtrasQuery`; results arrive only in the
     * cursor extras, never as columns.
     */
    public static final String[] NO_PROJECTION = new String[0];

    /**
     * Target of every read command, while the three URIs below receive inserts, updates and
     * deletes for their own kind of data.
     */
    public static final Uri ROOT_URI = Uri.parse("content://com.amazon.identity.mobile.data");
    public static final Uri ACCOUNT_URI = Uri.parse("content://com.amazon.identity.mobile.data/account");
    public static final Uri ACCOUNT_DATA_URI = Uri.parse("content://com.amazon.identity.mobile.data/account_data");
    public static final Uri DEVICE_DATA_URI = Uri.parse("content://com.amazon.identity.mobile.data/device_data");


    public final DataAccessChecker accessChecker;
    public final ProviderClient providerClient;
    public final AppContext appContext;

    /**
     * Checked by `loadAsync` to skip re-registration; no method here sets it.
     */
    public volatile boolean started = false;
    /**
     * Directed id to entry, or null when not loaded or after any write. Once loaded it is
     * unmodifiable, so a published map is never changed in place.
     */
    public volatile Map<String, AccountEntry> accountCache;
    /**
     * Namespace to key/value map, loaded and cleared together with `accountCache`.
     */
    public volatile Map<String, Map<String, String>> deviceDataCache;

    /**
     * Monitor for every cache load, cache read and provider write, so a write and its `clearCache`
     * cannot interleave with a read that is refilling the caches.
     */
    public final Object[] lock = new Object[0];

    public static DataProviderStorage instance;

    /**
     * Builds the provider client and access checker from the given context's content resolver.
     */
    public DataProviderStorage(AppContext context) {
        Logger.v(TAG, "Constructing " + TAG);
        appContext = AppContext.create(context);
        providerClient = new ProviderClient(context, context.getContentResolver());
        accessChecker = new DataAccessChecker(context);
    }

    // Fetches all account and device data from the central provider into the in-memory caches,
    // unless both caches are already loaded.
    public void loadCache() {
        // Both maps are set and cleared together. One null map forces a full reload.
        if (accountCache != null && deviceDataCache != null) {
            return;
        }

        TaggedBundle tb = new TaggedBundle("getAllData", new Bundle());
        // `sendCommand` returns an empty bundle on any failure, so a failed call arrives here as a
        // null `value` and takes the empty branch below.
        String response = sendCommand(tb, ROOT_URI).getString("value");

        // Nulling both caches makes every reader use its per-command provider fallback.
        if (TextUtils.isEmpty(response)) {
            Logger.e(TAG, "Getting empty data when querying central data provider.");
            accountCache = null;
            deviceDataCache = null;
            return;
        }

        try {
            // Results build into local maps and are published only after the whole array parses,
            // so a parse error never leaves a half-filled cache visible.
            final Map<String, AccountEntry> curAccountCache = new HashMap<String, AccountEntry>();
            final Map<String, Map<String, String>> curDeviceDataCache =
                    new HashMap<String, Map<String, String>>();

            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each array element has one of three shapes, told apart by which marker key it
                // holds: account, account data, or device data.
                if (jsonObject.has("key_directed_id")) {
                    String key_account_id = jsonObject.getString("key_directed_id");
                    String key_display_name = jsonObject.getString("key_display_name");
                    final AccountEntry newEntry = new AccountEntry(key_display_name);
                    curAccountCache.put(key_account_id, newEntry);
                } else if (jsonObject.has("key_account_data_account")) {
                    String account_data_directed_id = jsonObject.getString("key_account_data_account");
                    String account_data_key = jsonObject.getString("key_account_data_key");

                    // An account data row is kept only if its account row came earlier in the
                    // array. A row that appears before its account is logged and dropped.
                    if (curAccountCache.containsKey(account_data_directed_id)) {
                        String account_data_value = jsonObject.getString("key_account_data_value");
                        AccountEntry accountEntry = curAccountCache.get(account_data_directed_id);
                        accountEntry.data.put(account_data_key, account_data_value);
                    } else {
                        Logger.e(TAG, String.format(Locale.US, "Got an unrecognized account data, accountId: %s, account data key: %s", account_data_directed_id, account_data_key));
                    }
                } else if (jsonObject.has("key_device_data_namespace")) {
                    String device_data_namespace = jsonObject.getString("key_device_data_namespace");
                    String device_data_key = jsonObject.getString("key_device_data_key");
                    String device_data_value = jsonObject.getString("key_device_data_value");

                    Map<String, String> deviceData;
                    // Namespaces are created on first use. For example, rows (ns1,a,1) and
                    // (ns1,b,2) produce ns1 → {a=1, b=2}, and a repeated key keeps the later
                    // value.
                    if (curDeviceDataCache.containsKey(device_data_namespace)) {
                        deviceData = curDeviceDataCache.get(device_data_namespace);
                    } else {
                        deviceData = new HashMap<String, String>();
                        curDeviceDataCache.put(device_data_namespace, deviceData);
                    }
                    deviceData.put(device_data_key, device_data_value);
                } else {
                    String msg = "Get some data that we do not know where it belong to, data is: " + jsonObject;
                    Logger.e(TAG, msg);
                }
            }
            // Wrapping in unmodifiable views lets getters hand out the key set directly without
            // callers altering the cache.
            accountCache = Collections.unmodifiableMap(curAccountCache);
            deviceDataCache = Collections.unmodifiableMap(curDeviceDataCache);
        } catch (JSONException jsonEx) {
            Logger.e(TAG, "JSONException happened probably due to serialization problem.", jsonEx);
            accountCache = null;
            deviceDataCache = null;
        }
    }

    /**
     * Called after every write so stale values are never served. The next read pays for a full
     * `getAllData` round trip.
     */
    public void clearCache() {
        accountCache = null;
        deviceDataCache = null;
    }

    public boolean insertValues(final Uri uri, final ContentValues values) {
        try {
            // Success means the provider returned a non-null URI. Both a null URI and a
            // `RemoteMAPException` yield false.
            final Uri resultUri = providerClient.call(uri, new InsertOperation(providerClient, uri, values));
            if (null != resultUri) {
                return true;
            }
        } catch (RemoteMAPException e) {
            Logger.e(TAG, "Got an error while calling IMPDataProvider to insert value", e);
        }
        return false;
    }

    /**
     * Sends a command to the central data provider.
     * @param taggedBundle the command name and its parameters
     * @param baseUri the provider uri to query
     * @return the result bundle, or an empty bundle on failure.
     */
    public Bundle sendCommand(final TaggedBundle taggedBundle, final Uri baseUri) {
        // The command travels as a JSON string `{"command": tag, "parameters": bundle-as-JSON}` in
        // the query selection argument.
        JSONObject jsonObj = new JSONObject();
        String serialized;
        try {
            jsonObj.put("command", taggedBundle.tag);
            jsonObj.put("parameters", BundleJson.toJson(taggedBundle.bundle));
            serialized = jsonObj.toString();
        } catch (JSONException e) {
            Logger.e("IMP" + "DataProviderHelper", "Something went wrong converting command to jsonString", e);
            // If serialization fails, the query is still sent with a null selection, and the
            // provider's reply decides the result.
            serialized = null;
        }
        try {
            // Any exception, not just remote failures, is swallowed into an empty bundle, so
            // callers see a missing `value` rather than an error.
            return providerClient.call(baseUri, new ExtrasQuery(baseUri, serialized));
        } catch (Exception e) {
            Logger.e(TAG, "Got an error while calling " + TAG + ".", e);
            return new Bundle();
        }
    }

    /**
     * Returns the cached account ids, or asks the provider with `getAccounts` when the cache
     * cannot be loaded. The cached result is a read-only view of the map's keys. The fallback
     * result is a new mutable set, empty if the provider gives no array.
     */
    @Override
    public Set<String> getDirectedIds() {
        Logger.v(TAG);

        synchronized (lock) {
            loadCache();
            if (accountCache != null) {
                return accountCache.keySet();
            }
        }

        // Reading from data cache having a problem, we access central provider.
        Logger.w(TAG, "Reading from data cache having a problem, try accessing central provider.");
        TaggedBundle tb = new TaggedBundle("getAccounts", new Bundle());
        Bundle resultBundle = sendCommand(tb, ROOT_URI);
        Set<String> accounts = new HashSet<String>();
        String[] getValuesFromKeyAccounts = resultBundle.getStringArray("value");
        if (getValuesFromKeyAccounts != null) {
            accounts.addAll(Arrays.asList(getValuesFromKeyAccounts));
        }
        return accounts;
    }

    /**
     * Collects the values of an account's data entries whose keys start with `actor/`. For
     * example, `actor/abc=X` contributes X. An unknown account gives an empty set, and a failed
     * load falls back to the `getActors` command.
     */
    @Override
    public Set<String> getActors(final String directedId) {
        String.format("GetActors workflow is triggered for accountId %s", directedId);

        Logger.v(TAG);
        synchronized (lock) {
            loadCache();
            if (accountCache != null) {
                final Set<String> actors = new HashSet<String>();
                final AccountEntry accountEntry = accountCache.get(directedId);
                if (accountEntry != null) {
                    for (Map.Entry<String, String> entry : accountEntry.data.entrySet()) {
                        if (entry.getKey().startsWith("actor/")) {
                            actors.add(entry.getValue());
                        }
                    }
                } else {
                    Logger.e(TAG, "Requested account already de-registered.");
                }
                return actors;
            }
        }

        // Reading from data cache having a problem, we access central provider.
        Logger.w(TAG, "Reading from data cache having a problem, try accessing central provider.");
        Bundle paramteres = new Bundle();
        paramteres.putString("key_directed_id", directedId);
        TaggedBundle tb = new TaggedBundle("getActors", paramteres);
        Bundle resultBundle = sendCommand(tb, ROOT_URI);
        final Set<String> actors = new HashSet<String>();
        String[] getValuesFromActor = resultBundle.getStringArray("value");
        if (getValuesFromActor != null) {
            actors.addAll(Arrays.asList(getValuesFromActor));
        }
        return actors;
    }

    /**
     * Returns a stored token after an access check, or null if denied, unknown or absent.
     */
    @Override
    public String getToken(final String directedId, final String tokenName) {
        String.format("GetToken workflow is triggered for directedId %s with key %s", directedId, tokenName);

        Logger.v(TAG);

        // Called before taking `lock`; `getDirectedIds` takes the lock itself and may trigger the
        // cache load used below.
        Set<String> accountNames = getDirectedIds();
        if (!accessChecker.isAllowed(directedId, accountNames, tokenName)) {
            return null;
        }

        synchronized (lock) {
            loadCache();
            if (accountCache != null) {
                // A loaded cache that lacks the account returns null without contacting the
                // provider. Only a failed load uses the command fallback.
                if (accountCache.containsKey(directedId)) {
                    AccountEntry entry = accountCache.get(directedId);
                    return entry.data.get(tokenName);
                } else {
                    Logger.w(TAG, "Account requested was already de-registered.");
                }

                return null;
            }
        }

        // Reading from data cache having a problem, we access central provider.
        Logger.w(TAG, "Reading from data cache having a problem, try accessing central provider.");
        Bundle paramteres = new Bundle();
        paramteres.putString("key_directed_id", directedId);
        paramteres.putString("key_token_key", tokenName);
        TaggedBundle tb = new TaggedBundle("getToken", paramteres);
        Bundle resultBundle = sendCommand(tb, ROOT_URI);
        return resultBundle.getString("value");
    }

    /**
     * Inserts a new account row, refusing with false when a loaded cache already holds the
     * directed id.
     */
    @Override
    public boolean addAccount(final String displayName,
            final AccountData accountData,
            final AccountListener callback) {
        String.format(Locale.US, "AddAccount workflow is triggered for directedId %s displayName %s", accountData.directedId, displayName);

        Logger.v(TAG);

        synchronized (lock) {
            loadCache();
            // When the cache failed to load it is null, the id cannot be checked, and the insert
            // is attempted anyway.
            boolean isNewAccount = !(accountCache != null && accountCache.containsKey(accountData.directedId));
            if (!isNewAccount) {
                Logger.w(TAG, "Account already existed");
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("key_directed_id", accountData.directedId);
            values.put("key_display_name", displayName);
            for (Map.Entry<String, String> entry : accountData.cachedData.entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
            // `localData` is written after `cachedData`, so on a shared key the local value wins.
            for (Map.Entry<String, String> entry : accountData.localData.entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
            boolean result = insertValues(ACCOUNT_URI, values);
            clearCache();
            if (result) {
                Logger.v(TAG);
                // The listener runs while `lock` is still held, unlike in `replaceAccounts`, where
                // it runs after release.
                callback.onComplete();
            } else {
                Logger.e(TAG, "Add Account failed");
            }
            return result;
        }
    }

    /**
     * Writes all of an account's data in one insert; failure is only logged.
     */
    @Override
    public void setData(final AccountData accountData) {
        Logger.v(TAG);

        boolean result;
        synchronized (lock) {
            Map<String, String> mergedCollection = new HashMap<String, String>();
            mergedCollection.putAll(accountData.localData);
            // Here the order is reversed from `addAccount`: `cachedData` overwrites `localData` on
            // a shared key.
            mergedCollection.putAll(accountData.cachedData);

            ContentValues values = new ContentValues();
            values.put("key_directed_id", accountData.directedId);
            for (Map.Entry<String, String> entry : mergedCollection.entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
            result = insertValues(ACCOUNT_DATA_URI, values);
            clearCache();
        }
        if (result) {
            Logger.v(TAG);
        } else {
            Logger.e(TAG, "SetData failed");
        }
    }

    /**
     * Writes the new account's values through an update that names the new directed id and the ids
     * being replaced. It reports success when at least one row changed.
     */
    @Override
    public boolean replaceAccounts(final String displayName, final AccountData newAccountData, final AccountListener callback, final ArrayList<String> accountsToBeReplaced) {
        Logger.v(TAG);

        boolean result = false;
        synchronized (lock) {
            String directedId = newAccountData.directedId;
            ContentValues values = new ContentValues();
            values.put("key_directed_id", newAccountData.directedId);
            values.put("key_display_name", displayName);
            for (Map.Entry<String, String> entry : newAccountData.cachedData.entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, String> entry : newAccountData.localData.entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }

            try {
                // A null `accountsToBeReplaced` would throw here while `lock` is held. An empty
                // list passes an empty array.
                final int numOfRowsUpdated = providerClient.call(ACCOUNT_URI, new UpdateOperation(providerClient, ACCOUNT_URI, values, directedId, accountsToBeReplaced.toArray(new String[]{})));
                if (numOfRowsUpdated > 0) {
                    result = true;
                }
            } catch (RemoteMAPException e) {
                Logger.e(TAG, "Got an error while calling IMPDataProvider to update value", e);
            }

            // Runs on both success and failure, so even a failed update forces a reload.
            clearCache();
        }

        if (result) {
            Logger.v(TAG);
            // The callback runs outside `lock`, so it may call back into this storage without
            // holding the monitor.
            callback.onComplete();
        } else {
            Logger.e(TAG, "ReplaceAccounts failed");
        }

        return result;
    }

    /**
     * Stores one token as a single key/value column next to the directed id, then drops the
     * caches.
     */
    @Override
    public void setToken(final String directedId,
            final String tokenName, final String tokenValue) {
        String.format("SetToken workflow is triggered for directedId %s with key %s", directedId, tokenName);

        Logger.v(TAG);
        boolean result;
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("key_directed_id", directedId);
            values.put(tokenName, tokenValue);
            result = insertValues(ACCOUNT_DATA_URI, values);

            clearCache();
        }

        if (result) {
            Logger.v(TAG);
        } else {
            Logger.e(TAG, "SetToken failed");
        }
    }

    /**
     * Same insert path as `setToken`, using the user data key as the column name.
     */
    @Override
    public void setUserData(final String directedId,
            final String userDataKey, final String userDataValue) {
        String.format("SetUserData workflow is triggered for directedId %s with key %s", directedId, userDataKey);

        Logger.v(TAG);

        boolean result;
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("key_directed_id", directedId);
            values.put(userDataKey, userDataValue);
            result = insertValues(ACCOUNT_DATA_URI, values);

            clearCache();
        }

        if (result) {
            Logger.v(TAG);
        } else {
            Logger.e(TAG, "SetUserData failed");
        }
    }

    /**
     * Keys containing `.adptoken`, `.privatekey`, `.access_token`, `.refresh_token` or `.cookies.`
     * go through the same access check as `getToken`. For example, `x.refresh_token` is checked
     * and `x.name` is not.
     */
    @Override
    public String getUserData(final String directedId,
            final String userDataKey) {
        String.format("GetUserData workflow is triggered for directedId %s with key %s", directedId, userDataKey);

        Logger.v(TAG);

        // Token-like keys are subject to the same access check as getToken.
        if (userDataKey.contains(".adptoken") || userDataKey.contains(".privatekey")
                || userDataKey.contains(".access_token") || userDataKey.contains(".refresh_token")
                || userDataKey.contains(".cookies.")) {
            "Fetching token from userdata:".concat(userDataKey);
            Logger.v(TAG);
            Set<String> accountNames = getDirectedIds();
            if (!accessChecker.isAllowed(directedId, accountNames, userDataKey)) {
                return null;
            }
        }

        // The same lookup as `getToken`: an unknown account in a loaded cache gives null, and only
        // a failed load uses the `getUserData` command.
        synchronized (lock) {
            loadCache();
            if (accountCache != null) {
                if (accountCache.containsKey(directedId)) {
                    AccountEntry entry = accountCache.get(directedId);
                    return entry.data.get(userDataKey);
                } else {
                    Logger.w(TAG, "Account requested was already de-registered.");
                }

                return null;
            }
        }

        // Reading from data cache having a problem, we access central provider.
        Logger.w(TAG, "Reading from data cache having a problem, try accessing central provider.");
        Bundle paramteres = new Bundle();
        paramteres.putString("key_directed_id", directedId);
        paramteres.putString("key_user_data_key", userDataKey);
        TaggedBundle tb = new TaggedBundle("getUserData", paramteres);
        Bundle resultBundle = sendCommand(tb, ROOT_URI);
        return resultBundle.getString("value");
    }

    /**
     * Inserts one key/value into a namespace of device-wide data; failure is only logged with the
     * namespace and key.
     */
    @Override
    public void setDeviceData(final String namespace, final String key,
            final String value) {
        String.format("SetDeviceData workflow is triggered for namespace %s", namespace);

        Logger.v(TAG);

        boolean result;
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("key_device_data_namespace", namespace);
            values.put(key, value);
            result = insertValues(DEVICE_DATA_URI, values);

            clearCache();
        }

        if (result) {
            Logger.v(TAG);
        } else {
            Logger.e(TAG, String.format(Locale.US, "SetDeviceData for namespace: %s, key: %s failed", namespace, key));
        }
    }

    /**
     * An absent namespace and an absent key both yield null. The provider is asked only when the
     * cache cannot be loaded.
     */
    @Override
    public String getDeviceData(final String namespace, final String key) {
        String.format("GetDeviceData workflow is triggered for namespace %s with key %s", namespace, key);

        Logger.v(TAG);

        synchronized (lock) {
            loadCache();
            if (deviceDataCache != null) {
                if (deviceDataCache.containsKey(namespace)) {
                    Map<String, String> deviceData = deviceDataCache.get(namespace);
                    return deviceData.get(key);
                } else {
                    Logger.w(TAG, String.format(Locale.US, "Namespace requested %s for device data does not exist.", namespace));
                }

                return null;
            }
        }

        // Reading from data cache having a problem, we access central provider.
        Logger.w(TAG, "Reading from data cache having a problem, try accessing central provider.");
        Bundle paramteres = new Bundle();
        paramteres.putString("key_device_data_namespace", namespace);
        paramteres.putString("key_device_data_key", key);
        TaggedBundle tb = new TaggedBundle("getDeviceData", paramteres);
        Bundle resultBundle = sendCommand(tb, ROOT_URI);
        return resultBundle.getString("value");
    }

    /**
     * Deletes one key of an account's data by passing the directed id and the key as the delete
     * arguments. It counts as success only if some row was removed.
     */
    @Override
    public void expireToken(final String directedId,
            final String tokenKey) {
        String.format("ExpireToken workflow is triggered for directedId %s with key %s", directedId, tokenKey);

        Logger.v(TAG);

        boolean result = false;
        synchronized (lock) {
            try {
                final int count = providerClient.delete(ACCOUNT_DATA_URI, directedId, new String[] {tokenKey});
                result = count > 0;
            } catch (RemoteMAPException e) {
                Logger.e(TAG, "Got an error while calling IMPDataProvider to delete value", e);
            }

            clearCache();
        }

        if (result) {
            Logger.v(TAG);
        } else {
            Logger.e(TAG, "ExpireToken failed");
        }
    }

    /**
     * Deletes the account with no key arguments; the cache is cleared whether or not the delete
     * succeeded.
     */
    @Override
    public void removeAccount(final String directedId) {
        String.format(Locale.US, "RemoveAccount workflow is triggered for directedId %s", directedId);

        Logger.v(TAG);

        boolean result = false;
        synchronized (lock) {
            try {
                final int count = providerClient.delete(ACCOUNT_URI, directedId, new String[] {});
                result = count > 0;
            } catch (RemoteMAPException e) {
                Logger.e(TAG, "Got an error while calling IMPDataProvider to delete value", e);
            }
            clearCache();
        }
        if (result) {
            Logger.v(TAG);
        } else {
            Logger.e(TAG, "Remove account failed");
        }
    }

    /**
     * Returns display names, not ids, so two accounts sharing a name appear once.
     */
    @Override
    public Set<String> getAccountNames() {
        Logger.v(TAG);

        synchronized (lock) {
            loadCache();
            if (accountCache != null) {
                Set<String> accountNames = new HashSet<String>();
                for (Map.Entry<String, AccountEntry> entry : accountCache.entrySet()) {
                    accountNames.add(entry.getValue().displayName);
                }
                // The cached path returns an unmodifiable set, while the fallback returns a
                // mutable one.
                return Collections.unmodifiableSet(accountNames);
            }
        }

        Logger.w(TAG, "Reading from data cache having a problem, try accessing central provider.");
        TaggedBundle tb = new TaggedBundle("getAccountNames", new Bundle());
        Bundle resultBundle = sendCommand(tb, ROOT_URI);
        Set<String> accountsNames = new HashSet<String>();
        String[] getAccountsNamesFromProvider = resultBundle.getStringArray("value");
        if (getAccountsNamesFromProvider != null) {
            accountsNames.addAll(Arrays.asList(getAccountsNamesFromProvider));
        }
        return accountsNames;
    }

    /**
     * Selects an account's data keys containing `token` or `cookie` anywhere. For example,
     * `a.access_token` and `a.cookies.x` are kept and `a.name` is not. An unknown account gives an
     * empty set.
     */
    @Override
    public Set<String> getAllTokenKeys(final String directedId) {
        String.format("GetAllTokenKeys workflow is triggered for directedId %s", directedId);

        Logger.v(TAG);

        synchronized (lock) {
            loadCache();
            if (accountCache != null) {
                if (accountCache.containsKey(directedId)) {
                    Set<String> set = new HashSet<String>();
                    AccountEntry entry = accountCache.get(directedId);

                    for (String key : entry.data.keySet()) {
                        if (key.contains("token") || key.contains("cookie")) {
                            set.add(key);
                        }
                    }
                    return set;
                } else {
                    Logger.v(TAG);
                    return new HashSet<String>();
                }
            }
        }

        // Reading from data cache having a problem, we access central provider.
        Logger.w(TAG, "Reading from data cache having a problem, try accessing central provider.");
        Bundle paramteres = new Bundle();
        paramteres.putString("key_directed_id", directedId);
        TaggedBundle tb = new TaggedBundle("getAllTokenKeys", paramteres);
        Bundle resultBundle = sendCommand(tb, ROOT_URI);
        Set<String> tokenKeys = new HashSet<String>();
        String[] getAllTokenKeysFromProvider = resultBundle.getStringArray("value");
        if (getAllTokenKeysFromProvider != null) {
            tokenKeys.addAll(Arrays.asList(getAllTokenKeysFromProvider));
        }
        return tokenKeys;
    }

    /**
     * Nothing to prepare or release here; the caches fill lazily on first read.
     */
    @Override
    public void prepare() {
    }

    /**
     * Always logs and returns null for this storage.
     */
    @Override
    public String getDeviceSnapshot() {
        Logger.e(TAG, "getDeviceSnapshot API is only supported on 3P devices.");
        return null;
    }

    @Override
    public void release() {
    }

    /**
     * Always logs and returns null for this storage.
     */
    @Override
    public Account getAccount(final String directedId) {
        Logger.e(TAG, "getAccountForDirectedId API is not supported on Streamline devices.");
        return null;
    }

    /**
     * Posts an `ObserverRegistrar` for this storage to the main thread unless `started` is already
     * set.
     */
    @Override
    public void loadAsync() {
        // Guards on the instance monitor rather than `lock`, so it never waits on cache loads or
        // writes.
        synchronized (this) {
            if (this.started) {
                // already started
                return;
            }

            MainThreadRunner.postToMainThread(new ObserverRegistrar(this));
        }
    }
}
