/*
 * Migrates a database from version 2 to 3 by moving its encryption key out of key-value
 * preferences and into the database in encrypted form. The key is read from preferences first,
 * falling back to a copy already held in the database. It is then Base64-decoded, encrypted with
 * the cipher helper, written through DbKeyStore, and only after that removed from preferences. A
 * key missing from both stores throws, while a failure to encrypt or store the key is logged and
 * ends the migration early.
 */
package com.amazon.identity.auth.device.storage;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Base64;

import com.amazon.identity.auth.device.CipherHelper;
import com.amazon.identity.auth.device.DatabaseMigration;
import com.amazon.identity.auth.device.KeyValueStore;
import com.amazon.identity.auth.device.Logger;

public final class DbV2ToV3UpgradeHelper implements DatabaseMigration {
    public final CipherHelper cipher;
    public final KeyValueStore preferences;

    public DbV2ToV3UpgradeHelper(final KeyValueStore keyValueStore, final CipherHelper cipherHelper) {
        super();
        this.preferences = keyValueStore;
        this.cipher = cipherHelper;
    }

    @Override
    public final void migrate(final SQLiteDatabase sqLiteDatabase) {
        // The same preference name is used both to read the key and to remove it once the database
        // holds the encrypted copy.
        final String s = "com.amazon.identity.auth.device.storage.LocalOnlySQLDB.encrypt.key";
        String s2 = this.preferences.get("com.amazon.identity.auth.device.storage.LocalOnlySQLDB.encrypt.key");
        // A null result means preferences hold no key.
        if (s2 == null) {
            Logger.warn("LocalDataStorageV2DatabaseV2ToV3UpgradeHelper", "Cannot get the encryption key from SP. Retrieving key from DB", String.format("%s:%s", "LocalDataStorageV2DBV2ToV3Upgrade", "EncryptionKeyNotInSP"));
            // The database copy is used only when preferences have none, and if both are null the
            // migration cannot continue.
            s2 = DbKeyStore.getEncryptedKey(sqLiteDatabase);
            if (s2 == null) {
                Logger.error("LocalDataStorageV2DatabaseV2ToV3UpgradeHelper", "Cannot get the encryption key from DB or SP", String.format("%s:%s", "LocalDataStorageV2DBV2ToV3Upgrade", "EncryptionKeyUnavailable"));
                throw new IllegalStateException("Cannot get the encryption key from DB or SP");
            }
        }
        // Flag 0 is Base64.DEFAULT; this decode sits outside the try, so a malformed key string
        // throws out of the method instead of being logged.
        final byte[] decode = Base64.decode(s2, 0);
        final String encrypt;
        try {
            encrypt = this.cipher.encrypt(decode);
        }
        catch (final Exception ex) {
            Logger.error("LocalDataStorageV2DatabaseV2ToV3UpgradeHelper", "Unable to encrypt the encryption key during DB upgrade", String.format("%s:%s:%d", "LocalDataStorageV2DBV2ToV3Upgrade", "UnableToEncryptEncryptionKey", Build.VERSION.SDK_INT));
            // Returning here happens before any write, so preferences and the database keep their
            // earlier values.
            return;
        }
        // setEncryptedKey reports failure through its boolean result rather than by throwing.
        if (!DbKeyStore.setEncryptedKey(sqLiteDatabase, encrypt)) {
            Logger.error("LocalDataStorageV2DatabaseV2ToV3UpgradeHelper", "Unable to set the encryption key in DB during upgrade", String.format("%s:%s:%s", "LocalDataStorageV2DBV2ToV3Upgrade", "UpgradeFailure", "UnableToSetEncryptionKeyInDB"));
            return;
        }
        // The preference entry is removed only once the database holds the encrypted key, so a
        // failed step above leaves the key readable in shared preferences.
        this.preferences.remove(s);
        Logger.info("LocalDataStorageV2DatabaseV2ToV3UpgradeHelper", "Successfully added encrypted encryption key into DB", String.format("%s:%s", "LocalDataStorageV2DBV2ToV3Upgrade", "SuccessfulUpgrade"));
    }
}
