/*
 * Stores accounts and namespaced device values in three SQLite tables and answers reads from
 * in-memory maps built from those tables. An account is a directed id with an encoded display name
 * and a set of encoded key/value rows. Device values are encoded key/value rows grouped by
 * namespace. The write entry points open a writable database and run one or more row helpers
 * (insertAccount, insertAccountData, deleteAccountData, deleteAccount, insertDeviceData) in one
 * transaction. They mark it successful only when the helpers succeed, then end the transaction and
 * close the helper in finally. Values are encoded on the way in and decoded on the way out, so the
 * maps hold plain text and the tables hold encoded text.
 */
package com.amazon.identity.auth.device.storage;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.amazon.identity.auth.device.BundleJson;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.LocalDataStorageEncryptorFactory;
import com.amazon.identity.auth.device.StorageApi;
import com.amazon.identity.auth.device.TableBuilder;
import com.amazon.identity.auth.device.ValueCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * StorageApi backed by one SQLite file. Account and device data are read into memory on first
 * use, and account data again after addAccountWithTags rolls back. Later writes update those
 * caches only after the database write succeeded. Every public operation closes the helper when
 * it is done, so each call opens the database again.
 */
public final class LocalDataStorageV3 implements StorageApi {
    private static final String TAG = "LocalDataStorageV3";
    public static LocalDataStorageV3 sInstance;

    /**
     * Null until first read. Maps directed id to AccountEntry.
     */
    public HashMap accountCache;
    /**
     * Null until getDeviceDataNamespace first reads the device_data table. It maps a namespace to
     * a map of key to decoded value. Unlike accountCache, nothing here sets it back to null, so
     * after the first load it is only kept current by insertDeviceData.
     */
    public HashMap deviceDataCache;
    /**
     * Encodes each display name and each account or device value before it is written, and decodes
     * them when rows are read. Keys, directed ids and namespaces go into the tables as given.
     */
    public final ValueCodec encryptor;
    /**
     * Shared by every method. Each public operation closes it at the end, so the next
     * getReadableDatabase or getWritableDatabase call opens the file again.
     */
    public final DatabaseHelper dbHelper;

    /**
     * Creates the schema at version 1. The upgrade and downgrade hooks only log a warning, so no
     * migration code runs.
     */
    public static final class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // A null factory selects the default cursor factory. The file name resolves against
            // the given context, which the outer constructor makes the device-protected one.
            super(context, "map_data_storage_v3.db", null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase sQLiteDatabase) {
            Logger.debug("LocalDataStorageV3", "Creating Local DataStore V3");
            // The accounts table has one row per directed id, enforced by UNIQUE NOT NULL, and
            // stores the display name in encoded form.
            TableBuilder tableBuilder = new TableBuilder("accounts");
            tableBuilder.addColumn("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
            tableBuilder.addColumn("directed_id", "TEXT UNIQUE NOT NULL");
            tableBuilder.addColumn("display_name", "TEXT NOT NULL");
            sQLiteDatabase.execSQL(tableBuilder.toString());
            TableBuilder tableBuilder2 = new TableBuilder("account_data");
            tableBuilder2.addColumn("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
            // account_data has no foreign key to accounts, so deleteAccount removes an account's
            // data rows itself.
            tableBuilder2.addColumn("account_data_directed_id", "TEXT NOT NULL");
            tableBuilder2.addColumn("account_data_key", "TEXT NOT NULL");
            tableBuilder2.addColumn("account_data_value", "TEXT");
            // The pair (directed id, key) is unique, so an account holds at most one value per
            // key. The writes below match rows by that same pair.
            tableBuilder2.addConstraint(String.format("UNIQUE(%s,%s)", new Object[]{"account_data_directed_id", "account_data_key"}));
            sQLiteDatabase.execSQL(tableBuilder2.toString());
            TableBuilder tableBuilder3 = new TableBuilder("device_data");
            tableBuilder3.addColumn("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
            tableBuilder3.addColumn("device_data_namespace", "TEXT NOT NULL");
            tableBuilder3.addColumn("device_data_key", "TEXT NOT NULL");
            tableBuilder3.addColumn("device_data_value", "TEXT");
            // The same uniqueness rule applies to device data: one value per (namespace, key).
            tableBuilder3.addConstraint(String.format("UNIQUE(%s,%s)", new Object[]{"device_data_namespace", "device_data_key"}));
            sQLiteDatabase.execSQL(tableBuilder3.toString());
        }

        @Override
        public final void onDowngrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int nextVersion) {
            Logger.warn(LocalDataStorageV3.TAG, "onDowngrade workflow in LocalDataStorageV3 should not be triggered");
        }

        @Override
        public final void onOpen(SQLiteDatabase sQLiteDatabase) {
            super.onOpen(sQLiteDatabase);
            // Foreign-key enforcement is a per-connection setting, so it is issued on every
            // writable open.
            if (!sQLiteDatabase.isReadOnly()) {
                sQLiteDatabase.execSQL("PRAGMA foreign_keys=ON;");
            }
        }

        @Override
        public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int nextVersion) {
            Logger.warn(LocalDataStorageV3.TAG, "onUpgrade workflow in LocalDataStorageV3 should not be triggered");
        }
    }

    /** The one store of the process, so its caches stay coherent. */
    public static synchronized LocalDataStorageV3 getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept so the long-lived singleton does not hold on to an
            // activity or service context.
            sInstance = new LocalDataStorageV3(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The database lives in device-protected storage, which is available before the user first
     * unlocks the device. The encryptor, by contrast, is built from the ordinary context passed
     * in.
     */
    @TargetApi(34)
    public LocalDataStorageV3(Context context) {
        Context deviceProtectedStorageContext = context.createDeviceProtectedStorageContext();
        this.dbHelper = new DatabaseHelper(deviceProtectedStorageContext);
        this.encryptor = LocalDataStorageEncryptorFactory.createLocalDataEncryptor(context);
    }

    /**
     * Runs inside the caller's transaction. Returns false for a null id or key, for an account not
     * in the cache, or when no row matched. The cached entry loses the key only after the row is
     * deleted.
     */
    public final boolean deleteAccountData(SQLiteDatabase sQLiteDatabase, String directedId, String key) {
        if (directedId == null || key == null) {
            return false;
        }
        // Loads the cache through the caller's open database, so the account check sees rows
        // written earlier in the same transaction.
        if (this.accountCache == null) {
            this.accountCache = loadAccounts(sQLiteDatabase);
        }
        if (((AccountEntry) this.accountCache.get(directedId)) == null) {
            return false;
        }
        if (sQLiteDatabase.delete("account_data", String.format("%s = ? and %s = ?", new Object[]{"account_data_directed_id", "account_data_key"}), new String[]{directedId, key}) <= 0) {
            return false;
        }
        AccountEntry accountEntry = null;
        HashMap hashMap = this.accountCache;
        if (hashMap != null) {
            accountEntry = (AccountEntry) hashMap.get(directedId);
        }
        if (accountEntry != null) {
            accountEntry.accountData.remove(key);
        }
        return true;
    }

    /**
     * Static and does not touch the cache, so callers update accountCache themselves. The result
     * reflects only the accounts row, but data rows for the id are deleted either way. For
     * example, data rows with no account row are deleted yet false is returned, and the callers
     * here then roll back that deletion.
     */
    public static boolean deleteAccount(SQLiteDatabase sQLiteDatabase, String directedId) {
        boolean z = false;
        if (sQLiteDatabase.delete("accounts", String.format("%s = ?", new Object[]{"directed_id"}), new String[]{directedId}) > 0) {
            z = true;
        }
        sQLiteDatabase.delete("account_data", String.format("%s = ?", new Object[]{"account_data_directed_id"}), new String[]{directedId});
        return z;
    }

    /**
     * Not synchronized itself; its callers here are synchronized. On first use it loads every
     * device_data row, grouped by namespace: rows (n1,a,x) and (n1,b,y) become {n1:{a:x, b:y}}. It
     * returns the inner map that stays in the cache, or null for a namespace with no rows.
     */
    public final Map<String, String> getDeviceDataNamespace(String ns) {
        if (this.deviceDataCache == null) {
            HashMap hashMap = new HashMap();
            Cursor cursor = null;
            try {
                cursor = dbHelper.getReadableDatabase().query("device_data", new String[]{"device_data_namespace", "device_data_key", "device_data_value"}, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String string = cursor.getString(cursor.getColumnIndex("device_data_namespace"));
                        Map hashMap2 = (Map) hashMap.get(string);
                        if (hashMap2 == null) {
                            hashMap2 = new HashMap();
                            hashMap.put(string, hashMap2);
                        }
                        hashMap2.put(cursor.getString(cursor.getColumnIndex("device_data_key")), encryptor.decode(cursor.getString(cursor.getColumnIndex("device_data_value"))));
                    } while (cursor.moveToNext());
                }
            } finally {
                BundleJson.closeCursor(cursor);
                // The cursor is closed before the helper, and both are closed even if a read
                // throws. In that case deviceDataCache stays null and the next call retries the
                // load.
                dbHelper.close();
            }
            this.deviceDataCache = hashMap;
        }
        return (Map) this.deviceDataCache.get(ns);
    }

    // Returns false when the account or one of its data rows could not be stored; the cache then
    // stays as it was.
    public final boolean insertAccount(SQLiteDatabase sQLiteDatabase, String displayName, String directedId, HashMap accountData) {
        // A null or empty display name fails before anything is written; display_name is NOT NULL.
        if (TextUtils.isEmpty(displayName)) {
            return false;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("directed_id", directedId);
        ValueCodec valueCodec = this.encryptor;
        contentValues.put("display_name", valueCodec.encode(displayName));
        AccountEntry accountEntry = null;
        // The where clause selects the existing row for this directed id, so the call targets one
        // account row.
        if (BundleJson.insertOrUpdate(sQLiteDatabase, "accounts", contentValues, String.format("%s = ?", new Object[]{"directed_id"}), new String[]{directedId})) {
            HashMap hashMap3 = new HashMap();
            Cursor query = null;
            try {
                // Data rows already stored for this id are read back first, so the cache entry
                // holds them as well as the passed ones. For example, stored {a:1} plus passed
                // {b:2} gives an entry {a:1, b:2}.
                query = sQLiteDatabase.query("account_data", new String[]{"account_data_directed_id", "account_data_key", "account_data_value"}, String.format("%s = ?", new Object[]{"account_data_directed_id"}), new String[]{directedId}, null, null, null);
                if (query != null && query.moveToFirst()) {
                    do {
                        String string = query.getString(query.getColumnIndex("account_data_key"));
                        if (string != null) {
                            hashMap3.put(string, valueCodec.decode(query.getString(query.getColumnIndex("account_data_value"))));
                        }
                    } while (query.moveToNext());
                }
            } finally {
                BundleJson.closeCursor(query);
            }
            boolean savedAllData = true;
            // Stops at the first key that cannot be written, which leaves the entry null.
            for (Map.Entry entry : (Set<Map.Entry>) accountData.entrySet()) {
                String dataKey = (String) entry.getKey();
                String dataValue = (String) entry.getValue();
                ContentValues dataValues = new ContentValues();
                dataValues.put("account_data_directed_id", directedId);
                dataValues.put("account_data_key", dataKey);
                dataValues.put("account_data_value", valueCodec.encode(dataValue));
                if (!BundleJson.insertOrUpdate(sQLiteDatabase, "account_data", dataValues, String.format("%s = ? and %s = ?", new Object[]{"account_data_directed_id", "account_data_key"}), new String[]{directedId, dataKey})) {
                    Logger.warn(TAG, "Failed to save account because inserting account data was unsuccessful");
                    savedAllData = false;
                    break;
                }
                // The cache gets the plain value that was passed in, which matches the decoded
                // form elsewhere. A passed key replaces a value read back for the same key.
                hashMap3.put((String) entry.getKey(), (String) entry.getValue());
            }
            if (savedAllData) {
                accountEntry = new AccountEntry(displayName, hashMap3);
            }
        } else {
            Logger.warn(TAG, "Failed to add account");
        }
        if (accountEntry == null) {
            return false;
        }
        // When the cache has not been loaded yet, it is left null, and the next load reads the new
        // rows from the table.
        if (this.accountCache != null) {
            this.accountCache.put(directedId, accountEntry);
        }
        return true;
    }

    /**
     * Only writes data for accounts already known. An id with no accounts row returns false, which
     * updateAccountData turns into a rollback of the whole batch.
     */
    public final boolean insertAccountData(SQLiteDatabase sQLiteDatabase, String directedId, String key, String value) {
        if (directedId == null || key == null) {
            return false;
        }
        if (this.accountCache == null) {
            this.accountCache = loadAccounts(sQLiteDatabase);
        }
        if (((AccountEntry) this.accountCache.get(directedId)) == null) {
            return false;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("account_data_directed_id", directedId);
        contentValues.put("account_data_key", key);
        contentValues.put("account_data_value", encryptor.encode(value));
        if (!BundleJson.insertOrUpdate(sQLiteDatabase, "account_data", contentValues, String.format("%s = ? and %s = ?", new Object[]{"account_data_directed_id", "account_data_key"}), new String[]{directedId, key})) {
            return false;
        }
        AccountEntry accountEntry = null;
        if (this.accountCache != null) {
            accountEntry = (AccountEntry) this.accountCache.get(directedId);
        }
        if (accountEntry != null) {
            accountEntry.accountData.put(key, value);
        }
        return true;
    }

    /**
     * Needs no parent row, unlike account data. Any namespace string starts its own group on the
     * first write.
     */
    public final boolean insertDeviceData(SQLiteDatabase sQLiteDatabase, String namespace, String key, String value) {
        if (key == null) {
            return false;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("device_data_namespace", namespace);
        contentValues.put("device_data_key", key);
        contentValues.put("device_data_value", this.encryptor.encode(value));
        if (!BundleJson.insertOrUpdate(sQLiteDatabase, "device_data", contentValues, String.format("%s = ? and %s = ?", new Object[]{"device_data_namespace", "device_data_key"}), new String[]{namespace, key})) {
            return false;
        }
        // The cache is touched only once it has been loaded; a null value is kept as null, as a
        // load reads it back.
        if (this.deviceDataCache != null) {
            Map map = (Map) this.deviceDataCache.get(namespace);
            if (map == null) {
                map = new HashMap();
                this.deviceDataCache.put(namespace, map);
            }
            map.put(key, value);
        }
        return true;
    }

    /**
     * Uses the caller's open database and leaves opening and closing to it. It builds one
     * AccountEntry per accounts row, then attaches each account_data row to its entry and skips
     * data rows whose id has no account. For example, accounts {u1} with data (u1,k,v) and
     * (u2,k2,w) yields {u1:{k:v}}.
     */
    public final HashMap loadAccounts(SQLiteDatabase sQLiteDatabase) {
        ValueCodec valueCodec = this.encryptor;
        HashMap hashMap = new HashMap();
        Cursor rawQuery = null;
        Cursor cursor = null;
        try {
            rawQuery = sQLiteDatabase.rawQuery("SELECT * FROM accounts", null);
            cursor = sQLiteDatabase.rawQuery("SELECT * FROM account_data", null);
            if (rawQuery != null && rawQuery.moveToFirst()) {
                do {
                    String directedId = rawQuery.getString(rawQuery.getColumnIndex("directed_id"));
                    // Keeps the first row seen for an id; the UNIQUE column means a second row for
                    // the same id does not occur.
                    if (((AccountEntry) hashMap.get(directedId)) == null) {
                        String displayName = valueCodec.decode(rawQuery.getString(rawQuery.getColumnIndex("display_name")));
                        hashMap.put(directedId, new AccountEntry(displayName));
                    }
                } while (rawQuery.moveToNext());
                // Data rows are scanned only inside the accounts branch, so with no account rows
                // the result is an empty map.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        AccountEntry accountEntry = (AccountEntry) hashMap.get(cursor.getString(cursor.getColumnIndex("account_data_directed_id")));
                        if (accountEntry != null) {
                            Map map = accountEntry.accountData;
                            String string = cursor.getString(cursor.getColumnIndex("account_data_key"));
                            if (string != null) {
                                map.put(string, valueCodec.decode(cursor.getString(cursor.getColumnIndex("account_data_value"))));
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            BundleJson.closeCursor(rawQuery);
            BundleJson.closeCursor(cursor);
        }
        return hashMap;
    }

    /**
     * A constraint violation from insertAccount is caught and reported as false, and the
     * transaction then ends without commit. Other SQLite exceptions propagate after finally runs.
     * The cache is changed only on the success path inside insertAccount.
     */
    @Override
    public final synchronized boolean addAccount(String displayName, String directedId, HashMap hashMap) {
        Logger.debug(TAG);
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = StorageDatabaseUtils.getWritableDatabase(dbHelper);
            writableDatabase.beginTransaction();
            boolean insertAccount = insertAccount(writableDatabase, displayName, directedId, hashMap);
            if (insertAccount) {
                writableDatabase.setTransactionSuccessful();
            }
            return insertAccount;
        } catch (SQLiteConstraintException e) {
            Logger.warn(TAG, "Cannot add account since it violated a uniqueness constraint");
            return false;
        } finally {
            if (writableDatabase != null) {
                // inTransaction is false only if beginTransaction never ran. Ending a transaction
                // that was not marked successful rolls it back.
                if (writableDatabase.inTransaction()) {
                    writableDatabase.endTransaction();
                }
                dbHelper.close();
            }
        }
    }

    // Removes the given accounts first; stops with false as soon as one of them cannot be removed.
    @Override
    public final synchronized boolean addAccountWithTags(String displayName, String directedId, HashMap hashMap, ArrayList arrayList) {
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = StorageDatabaseUtils.getWritableDatabase(dbHelper);
            writableDatabase.beginTransaction();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                // A null id, or one with no accounts row, ends the call before commit, so
                // deletions made earlier in this call are rolled back in the table, and the cache
                // they were removed from is read again from it.
                if (str == null || !deleteAccount(writableDatabase, str)) {
                    this.accountCache = null;
                    return false;
                }
                // The cache mirrors each deletion as it happens. A later failure in this call sets
                // the cache to null, so these removals do not survive a rollback.
                if (this.accountCache != null) {
                    this.accountCache.remove(str);
                }
            }
            // The new account is written in the same transaction as the deletions, so they commit
            // or roll back together.
            boolean insertAccount = insertAccount(writableDatabase, displayName, directedId, hashMap);
            if (insertAccount) {
                writableDatabase.setTransactionSuccessful();
            } else {
                // A failed insert also undoes the deletions above, so the cache is dropped and
                // rebuilt from the table on the next read.
                this.accountCache = null;
            }
            return insertAccount;
        } catch (SQLiteConstraintException e) {
            Logger.warn(TAG, "Cannot replace accounts due to ", e);
            return false;
        } finally {
            if (writableDatabase != null) {
                if (writableDatabase.inTransaction()) {
                    writableDatabase.endTransaction();
                }
                dbHelper.close();
            }
        }
    }

    /**
     * Returns the decoded display names of all accounts. Two accounts with the same name become
     * one element.
     */
    @Override
    public final synchronized HashSet getAllSets() {
        Iterator it = getAccountsCache().values().iterator();
        HashSet hashSet = new HashSet();
        while (it.hasNext()) {
            hashSet.add(((AccountEntry) it.next()).displayName);
        }
        return hashSet;
    }

    /**
     * Not synchronized itself; all callers here are synchronized methods. The map is loaded once
     * and then kept current by the write paths; addAccountWithTags drops it when it rolls back,
     * and it is loaded again.
     */
    public final HashMap getAccountsCache() {
        if (accountCache == null) {
            SQLiteDatabase readableDatabase = null;
            HashMap accounts;
            try {
                readableDatabase = dbHelper.getReadableDatabase();
                // Both queries in loadAccounts run in one transaction, so they read one consistent
                // state of the two tables.
                readableDatabase.beginTransaction();
                accounts = loadAccounts(readableDatabase);
                readableDatabase.setTransactionSuccessful();
            } finally {
                if (readableDatabase != null && readableDatabase.inTransaction()) {
                    readableDatabase.endTransaction();
                }
                // If loadAccounts throws, accountCache stays null and the next caller retries the
                // load.
                dbHelper.close();
            }
            accountCache = accounts;
        }
        return accountCache;
    }

    /**
     * The returned view is backed by the cache's key set, so it changes as accounts are added or
     * removed rather than being a snapshot.
     */
    @Override
    public final synchronized Set<String> getAllKeys() {
        Logger.debug(TAG);
        return Collections.unmodifiableSet(getAccountsCache().keySet());
    }

    /**
     * A null key, an unknown namespace or a missing key all return null. A stored null value also
     * returns null.
     */
    @Override
    public final synchronized String getScopedValue(String namespace, String key) {
        if (key == null) {
            return null;
        }
        Logger.debug(TAG);
        Map<String, String> deviceDataNamespace = getDeviceDataNamespace(namespace);
        if (deviceDataNamespace == null) {
            return null;
        }
        String str = deviceDataNamespace.get(key);
        if (str == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : deviceDataNamespace.entrySet()) {
            Logger.debug(TAG);
        }
        return str;
    }

    /**
     * Returns the account's data keys that contain "token" or "cookie" anywhere. For example, keys
     * {access_token, cookies.x, name} give {access_token, cookies.x}. An empty id or an unknown
     * account gives an empty set.
     */
    @Override
    public final synchronized HashSet getSetForAccount(String directedId) {
        HashSet hashSet = new HashSet();
        if (TextUtils.isEmpty(directedId)) {
            return hashSet;
        }
        AccountEntry accountEntry = (AccountEntry) getAccountsCache().get(directedId);
        if (accountEntry == null) {
            return hashSet;
        }
        Iterator it = accountEntry.accountData.keySet().iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (str.contains("token") || str.contains("cookie")) {
                hashSet.add(str);
            }
        }
        return hashSet;
    }

    /**
     * Served from the cache, with no database access after the first load. Returns null for a null
     * argument, an unknown account or a missing key.
     */
    @Override
    public final synchronized String getValue(String directedId, String key) {
        String.format("Getting account data for directedId: %s with key: %s", directedId, key);
        Logger.debug(TAG);
        if (!(directedId == null || key == null)) {
            AccountEntry accountEntry = (AccountEntry) getAccountsCache().get(directedId);
            if (accountEntry == null) {
                return null;
            }
            return (String) accountEntry.accountData.get(key);
        }
        return null;
    }

    /**
     * Collects the values, not the keys, of entries whose key starts with "actor/". For example,
     * {actor/1:A, actor/2:B, name:C} gives {A, B}; equal values collapse into one.
     */
    @Override
    public final synchronized HashSet getStringSet(String directedId) {
        HashSet hashSet = new HashSet();
        if (TextUtils.isEmpty(directedId)) {
            Logger.debug(TAG);
            return hashSet;
        }
        AccountEntry accountEntry = (AccountEntry) getAccountsCache().get(directedId);
        if (accountEntry == null) {
            Logger.debug(TAG);
            return hashSet;
        }
        for (Map.Entry entry : (Set<Map.Entry>) accountEntry.accountData.entrySet()) {
            if (((String) entry.getKey()).startsWith("actor/")) {
                hashSet.add((String) entry.getValue());
            }
        }
        return hashSet;
    }

    /**
     * Returns an empty map without reading the database when keys is null or empty. Keys absent
     * from the namespace, or holding null, are left out rather than mapped to null.
     */
    @Override
    public final synchronized HashMap getValuesForKeys(String namespace, List keys) {
        HashMap hashMap = new HashMap();
        if (keys == null || keys.isEmpty()) {
            return hashMap;
        }
        Map<String, String> deviceDataNamespace = getDeviceDataNamespace(namespace);
        if (deviceDataNamespace == null) {
            return hashMap;
        }
        for (String str : (List<String>) keys) {
            String str2 = deviceDataNamespace.get(str);
            if (str2 != null) {
                hashMap.put(str, str2);
            }
        }
        return hashMap;
    }

    /**
     * No constraint exception is caught here, so a SQLite error propagates after the rollback and
     * close. When deleteAccount returns false, the data-row deletion it made is rolled back as
     * well.
     */
    @Override
    public final synchronized boolean removeAccount(String directedId) {
        Logger.debug(TAG);
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = StorageDatabaseUtils.getWritableDatabase(dbHelper);
            writableDatabase.beginTransaction();
            boolean deleteAccount;
            if (directedId == null || !deleteAccount(writableDatabase, directedId)) {
                deleteAccount = false;
            } else {
                if (this.accountCache != null) {
                    this.accountCache.remove(directedId);
                }
                deleteAccount = true;
            }
            if (deleteAccount) {
                writableDatabase.setTransactionSuccessful();
            }
            return deleteAccount;
        } finally {
            if (writableDatabase != null) {
                if (writableDatabase.inTransaction()) {
                    writableDatabase.endTransaction();
                }
                dbHelper.close();
            }
        }
    }

    /**
     * Not synchronized itself, but it delegates to the synchronized updateAccountData, which
     * writes str3 as the value of key for the account. Nothing is deleted; the result is that
     * write's result.
     */
    @Override
    public final boolean removeValue(String directedId, String key, String str3) {
        Logger.debug(TAG);
        return updateAccountData(directedId, Collections.singletonMap(key, str3));
    }

    /**
     * Wraps deleteAccountData in its own transaction and commits only when a row was deleted.
     */
    public final synchronized boolean removeAccountDataInTransaction(String directedId, String key) {
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = StorageDatabaseUtils.getWritableDatabase(dbHelper);
            writableDatabase.beginTransaction();
            boolean deleteAccountData = deleteAccountData(writableDatabase, directedId, key);
            if (deleteAccountData) {
                writableDatabase.setTransactionSuccessful();
            }
            return deleteAccountData;
        } finally {
            if (writableDatabase != null) {
                if (writableDatabase.inTransaction()) {
                    writableDatabase.endTransaction();
                }
                dbHelper.close();
            }
        }
    }

    /**
     * Writes each entry into the namespace; keys already stored but absent from map keep their
     * values. An empty map commits an empty transaction and returns true.
     */
    @Override
    public final synchronized boolean replaceAllValues(String namespace, Map<String, String> map) {
        SQLiteDatabase writableDatabase;
        writableDatabase = null;
        Logger.debug(TAG);
        try {
            writableDatabase = StorageDatabaseUtils.getWritableDatabase(dbHelper);
            writableDatabase.beginTransaction();

            for (Map.Entry<String, String> entry : map.entrySet()) {
                String str1 = entry.getKey();
                String str2 = entry.getValue();
                boolean success = insertDeviceData(writableDatabase, namespace, str1, str2);
                if (success) continue;
                // SQLiteException is not a SQLiteConstraintException, so this escapes the catch
                // below. The finally block ends the transaction without commit, and the exception
                // reaches the caller.
                throw new SQLiteException("Failed to update db!");
            }
            writableDatabase.setTransactionSuccessful();
            return true;
        } catch (SQLiteConstraintException e) {
            Logger.warn(TAG, "Cannot set device data since it violated a uniqueness constraint");
            return false;
        } finally {
            if (writableDatabase != null) {
                if (writableDatabase.inTransaction()) {
                    writableDatabase.endTransaction();
                }
                dbHelper.close();
            }
        }
    }

    /**
     * Not synchronized itself; updateAccountData is. Each entry is written for accountId, and keys
     * not in accountData keep their stored values.
     */
    @Override
    public final boolean setAllValues(String accountId, HashMap accountData) {
        Logger.debug(TAG);
        return updateAccountData(accountId, accountData);
    }

    /**
     * A single device write in its own transaction. A uniqueness violation is reported as false
     * instead of being thrown.
     */
    @Override
    public final synchronized boolean setScopedValue(String namespace, String key, String value) {
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = StorageDatabaseUtils.getWritableDatabase(dbHelper);
            writableDatabase.beginTransaction();
            boolean insertDeviceData = insertDeviceData(writableDatabase, namespace, key, value);
            if (insertDeviceData) {
                writableDatabase.setTransactionSuccessful();
            }
            return insertDeviceData;
        } catch (SQLiteConstraintException e) {
            Logger.warn(TAG, "Cannot set device data since it violated a uniqueness constraint");
            return false;
        } finally {
            if (writableDatabase != null) {
                if (writableDatabase.inTransaction()) {
                    writableDatabase.endTransaction();
                }
                dbHelper.close();
            }
        }
    }

    /**
     * Deletes the data row for key s2 of this account through removeAccountDataInTransaction; no
     * value is written.
     */
    @Override
    public final synchronized boolean setValue(String directedId, String s2) {
        Logger.debug(TAG);
        return removeAccountDataInTransaction(directedId, s2);
    }

    /**
     * The entries commit together or not at all: the first failed insertAccountData stops the loop
     * and the transaction rolls back. For example, {a:1, b:2} for an unknown id fails on a and
     * returns false. An empty map returns true.
     */
    public final synchronized boolean updateAccountData(String directedId, Map<String, String> map) {
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = StorageDatabaseUtils.getWritableDatabase(dbHelper);
            writableDatabase.beginTransaction();
            boolean success = true;
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                if (!insertAccountData(writableDatabase, directedId, entry.getKey(), entry.getValue())) {
                    success = false;
                    break;
                }
            }
            if (success) {
                writableDatabase.setTransactionSuccessful();
            }
            Logger.debug(TAG);
            return success;
        } catch (SQLiteConstraintException e) {
            Logger.warn(TAG, "Cannot set token since it violated a uniqueness constraint");
            Logger.debug(TAG);
            return false;
        } finally {
            if (writableDatabase != null) {
                if (writableDatabase.inTransaction()) {
                    writableDatabase.endTransaction();
                }
                dbHelper.close();
            }
        }
    }
}
