/*
 * Encrypts or decrypts the stored value columns of four SQLite tables in place, using a
 * FieldCipher built from the held context. upgradeDatabase runs the four update*Table methods and
 * then records the encryption version in the key-value store. downgradeDatabase runs the four
 * downgrade*Table methods, then removes that version and disables encryption. Each table method
 * reads every row's _id and value column and hands the cursor to encryptColumns or decryptColumns,
 * which rewrite row by row, while ActorCallback counters and MetricsHelper metrics mark each step.
 */
package com.amazon.identity.auth.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.identity.auth.device.framework.crypto.FieldCipher;

public final class DatabaseUpgradeHelper 
{
    /**
     * Both fields are typed Object and cast to Context and KeyValueStore where used, so the
     * two-argument constructor must be given those types or upgradeDatabase and downgradeDatabase
     * fail with ClassCastException.
     */
    public final Object context;
    public final Object store;

    /**
     * Uses the store in the EncryptionStatusNamespace namespace, which holds the
     * EncryptionVersionKey entry.
     */
    public DatabaseUpgradeHelper(Context context) {
        this(context, KeyValueStore.create(context, "EncryptionStatusNamespace"));
    }

    public DatabaseUpgradeHelper(Object context, Object keyValueStore) {
        this.context = context;
        this.store = keyValueStore;
    }

    /**
     * An empty table or null cursor only bumps AccountsTableEmpty. The check is needed because
     * decryptColumns reads the current row before moving, so it must start on a valid row. The
     * try-with-resources closes the cursor in either case.
     */
    public static void downgradeAccountsTable(SQLiteDatabase database, FieldCipher fieldCipher, ActorCallback actorCallback) {
        Logger.debug("LocalDataStorageDatabaseUpgradeHelper", "downgradeAccountsTable");
        try (Cursor cursor = database.query("accounts", new String[] {
            "_id", "display_name"
        }, null, null, null, null, null, null)) {
            if(cursor == null || !cursor.moveToFirst())
                actorCallback.incrementCounter("AccountsTableEmpty", 1.0D);
            else
                decryptColumns("accounts", cursor, fieldCipher, database, actorCallback, "display_name");
        }
    }

    /**
     * Same steps as downgradeAccountsTable for device_data_value, counting DeviceDataTableEmpty
     * when there is nothing to read.
     */
    public static void downgradeDeviceDataTable(SQLiteDatabase database, FieldCipher fieldCipher, ActorCallback actorCallback) {
        Logger.debug("LocalDataStorageDatabaseUpgradeHelper", "downgradeDeviceDataTable");
        try (Cursor cursor = database.query("device_data", new String[] {
            "_id", "device_data_value"
        }, null, null, null, null, null, null)) {
            if(cursor == null || !cursor.moveToFirst())
                actorCallback.incrementCounter("DeviceDataTableEmpty", 1.0D);
            else
                decryptColumns("device_data", cursor, fieldCipher, database, actorCallback, "device_data_value");
        }
    }

    /**
     * Same steps for token_value in tokens, counting TokensTableEmpty on an empty table.
     */
    public static void downgradeTokensTable(SQLiteDatabase database, FieldCipher fieldCipher, ActorCallback actorCallback) {
        Logger.debug("LocalDataStorageDatabaseUpgradeHelper", "downgradeTokensTable");
        try (Cursor cursor = database.query("tokens", new String[] {
            "_id", "token_value"
        }, null, null, null, null, null, null)) {
            if(cursor == null || !cursor.moveToFirst())
                actorCallback.incrementCounter("TokensTableEmpty", 1.0D);
            else
                decryptColumns("tokens", cursor, fieldCipher, database, actorCallback, "token_value");
        }
    }

    /**
     * Same steps for userdata_value, counting UserDataTableEmpty on an empty table.
     */
    public static void downgradeUserDataTable(SQLiteDatabase database, FieldCipher fieldCipher, ActorCallback actorCallback) {
        Logger.debug("LocalDataStorageDatabaseUpgradeHelper", "downgradeUserDataTable");
        try (Cursor cursor = database.query("userdata", new String[] {
            "_id", "userdata_value"
        }, null, null, null, null, null, null)) {
            if(cursor == null || !cursor.moveToFirst())
                actorCallback.incrementCounter("UserDataTableEmpty", 1.0D);
            else
                decryptColumns("userdata", cursor, fieldCipher, database, actorCallback, "userdata_value");
        }
    }

    /**
     * Mirror of downgradeAccountsTable that encrypts display_name; the same empty-cursor guard
     * protects the do-while in encryptColumns.
     */
    public static void updateAccountsTable(SQLiteDatabase database, FieldCipher fieldCipher, ActorCallback actorCallback) {
        Logger.debug("LocalDataStorageDatabaseUpgradeHelper", "updateAccountsTable");
        try (Cursor cursor = database.query("accounts", new String[] {
            "_id", "display_name"
        }, null, null, null, null, null, null)) {
            if(cursor == null || !cursor.moveToFirst())
                actorCallback.incrementCounter("AccountsTableEmpty", 1.0D);
            else
                encryptColumns("accounts", cursor, fieldCipher, database, actorCallback, "display_name");
        }
    }

    /**
     * Encrypts device_data_value with the same empty-table guard and counter.
     */
    public static void updateDeviceDataTable(SQLiteDatabase database, FieldCipher fieldCipher, ActorCallback actorCallback) {
        Logger.debug("LocalDataStorageDatabaseUpgradeHelper", "updateDeviceDataTable");
        try (Cursor cursor = database.query("device_data", new String[] {
            "_id", "device_data_value"
        }, null, null, null, null, null, null)) {
            if(cursor == null || !cursor.moveToFirst())
                actorCallback.incrementCounter("DeviceDataTableEmpty", 1.0D);
            else
                encryptColumns("device_data", cursor, fieldCipher, database, actorCallback, "device_data_value");
        }
    }

    /**
     * Encrypts token_value with the same empty-table guard and counter.
     */
    public static void updateTokensTable(SQLiteDatabase database, FieldCipher fieldCipher, ActorCallback actorCallback) {
        Logger.debug("LocalDataStorageDatabaseUpgradeHelper", "updateTokensTable");
        try (Cursor cursor = database.query("tokens", new String[] {
            "_id", "token_value"
        }, null, null, null, null, null, null)) {
            if(cursor == null || !cursor.moveToFirst())
                actorCallback.incrementCounter("TokensTableEmpty", 1.0D);
            else
                encryptColumns("tokens", cursor, fieldCipher, database, actorCallback, "token_value");
        }
    }

    /**
     * Encrypts userdata_value with the same empty-table guard and counter.
     */
    public static void updateUserDataTable(SQLiteDatabase database, FieldCipher fieldCipher, ActorCallback actorCallback) {
        Logger.debug("LocalDataStorageDatabaseUpgradeHelper", "updateUserDataTable");
        try (Cursor cursor = database.query("userdata", new String[] {
            "_id", "userdata_value"
        }, null, null, null, null, null, null)) {
            if(cursor == null || !cursor.moveToFirst())
                actorCallback.incrementCounter("UserDataTableEmpty", 1.0D);
            else
                encryptColumns("userdata", cursor, fieldCipher, database, actorCallback, "userdata_value");
        }
    }

    // Rewrites the given columns of every row with their decrypted values.
    public static void decryptColumns(String tableName, Cursor cursor, FieldCipher fieldCipher, SQLiteDatabase database, ActorCallback actorCallback, String... columns) {
        // Precondition: the cursor is already on a row, since the do-while processes the current
        // row before calling moveToNext. Each row gets its own update matched on its _id, with
        // every listed column replaced by fieldCipher.decrypt of its current string. The counter
        // name is built from the table name, so tokens yields tokensTableDowngraded.
        do {
            ContentValues contentValues = new ContentValues();
            int i = cursor.getInt(cursor.getColumnIndex("_id"));
            for (String str : columns)
                contentValues.put(str, fieldCipher.decrypt(cursor.getString(cursor.getColumnIndex(str))));

            database.update(tableName, contentValues, String.format("%s = ?", "_id"), new String[] {
                Integer.toString(i)
            });
        } while(cursor.moveToNext());
        actorCallback.incrementCounter(String.format("%sTableDowngraded", new Object[] {
            tableName
        }), 1.0D);
    }

    // Rewrites the given columns of every row with their encrypted values.
    public static void encryptColumns(String tableName, Cursor cursor, FieldCipher fieldCipher, SQLiteDatabase database, ActorCallback actorCallback, String... columns) {
        // Same row walk as decryptColumns but through fieldCipher.encrypt; for userdata the final
        // counter is userdataTableUpdated.
        do {
            ContentValues contentValues = new ContentValues();
            int i = cursor.getInt(cursor.getColumnIndex("_id"));
            for (String str : columns)
                contentValues.put(str, fieldCipher.encrypt(cursor.getString(cursor.getColumnIndex(str))));

            database.update(tableName, contentValues, String.format("%s = ?", "_id"), new String[] {
                Integer.toString(i)
            });
        } while(cursor.moveToNext());
        actorCallback.incrementCounter(String.format("%sTableUpdated", new Object[] {
            tableName
        }), 1.0D);
    }

    /**
     * Synchronized on this helper, so an upgrade and a downgrade through the same instance cannot
     * interleave. Tables go accounts, device data, user data, tokens, with a success metric after
     * each. EncryptionVersionKey is removed and encryption disabled only once all four succeed. On
     * any failure TableDowngradeFailed is counted, the exception is rethrown and the version key
     * is left as it was.
     */
    public final synchronized void downgradeDatabase(SQLiteDatabase sqliteDatabase, ActorCallback actorCallback) throws Exception {
        try {
            FieldCipher fieldCipher = FieldCipher.create((Context) this.context);
            downgradeAccountsTable(sqliteDatabase, fieldCipher, actorCallback);
            MetricsHelper.recordMetric("onDowngradeDB:AccountTable:Success");
            downgradeDeviceDataTable(sqliteDatabase, fieldCipher, actorCallback);
            MetricsHelper.recordMetric("onDowngradeDB:DeviceDataTable:Success");
            downgradeUserDataTable(sqliteDatabase, fieldCipher, actorCallback);
            MetricsHelper.recordMetric("onDowngradeDB:UserData:Success");
            downgradeTokensTable(sqliteDatabase, fieldCipher, actorCallback);
            MetricsHelper.recordMetric("onDowngradeDB:TokenTable:Success");
            ((KeyValueStore) store).remove("EncryptionVersionKey");
            LocalDataStorageEncryptorFactory.disableEncryption((Context) this.context, "DowngradeSuccess");
            actorCallback.incrementCounter("AllTableDowngraded", 1.0D);            
        }
        catch(Exception exception)
        {
            actorCallback.incrementCounter("TableDowngradeFailed", 1.0D);
            throw exception;
        }
        return;
    }

    /**
     * Runs the four tables in the same order as downgradeDatabase. Any failure disables encryption
     * with reason DBUpgradeFailed, counts TableUpdateFailed and rethrows, so the code after the
     * catch, which writes the version key, runs only when every table was encrypted.
     */
    public final synchronized void upgradeDatabase(SQLiteDatabase sqliteDatabase, ActorCallback actorCallback) throws Exception {
        try {
            FieldCipher fieldCipher = FieldCipher.create((Context) this.context);
            updateAccountsTable(sqliteDatabase, fieldCipher, actorCallback);
            MetricsHelper.recordMetric("onUpgradeDB:AccountTable:Success");
            updateDeviceDataTable(sqliteDatabase, fieldCipher, actorCallback);
            MetricsHelper.recordMetric("onUpgradeDB:DeviceDataTable:Success");
            updateUserDataTable(sqliteDatabase, fieldCipher, actorCallback);
            MetricsHelper.recordMetric("onUpgradeDB:UserData:Success");
            updateTokensTable(sqliteDatabase, fieldCipher, actorCallback);
            MetricsHelper.recordMetric("onUpgradeDB:TokenTable:Success");
            actorCallback.incrementCounter("AllTableUpdated", 1.0D);            
        }
        catch(Exception exception)
        {
            LocalDataStorageEncryptorFactory.disableEncryption((Context) this.context, "DBUpgradeFailed");
            actorCallback.incrementCounter("TableUpdateFailed", 1.0D);
            throw exception;
        }
        // Mark the tables as encrypted with the current scheme.
        ((KeyValueStore) store).put("EncryptionVersionKey", "AES-V1");
        actorCallback.incrementCounter("TablesUpdatedAndFlagged", 1.0D);
    }
}
