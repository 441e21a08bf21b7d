/*
 * Reverses the version 3 key storage for a downgrade to version 2. It reads the key stored in the
 * database, and if the key carries the "AES-ECB+" marker, it decrypts it, encodes the raw bytes
 * with BinaryEncoder, and writes that plaintext form to preferences and then back into the
 * database. A key without the marker is copied into preferences unchanged. A missing key, a
 * decryption failure or a failed preferences write throws IllegalStateException. A failed database
 * write is only logged, leaving preferences already updated.
 */
package com.amazon.identity.auth.device.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.amazon.identity.auth.device.CipherHelper;
import com.amazon.identity.auth.device.KeyValueStore;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.BinaryEncoder;

import org.tukaani.xz.XZ;

public final class DbV3ToV2DowngradeHelper {
    public final Context context;
    public final CipherHelper cipher;
    public final KeyValueStore preferences;

    public DbV3ToV2DowngradeHelper(final Context context, final KeyValueStore keyValueStore, final CipherHelper cipherHelper) {
        super();
        this.context = context;
        this.preferences = keyValueStore;
        this.cipher = cipherHelper;
    }

    /**
     * The database is the only source consulted here, so a database with no stored key cannot be
     * downgraded.
     */
    public final void downgrade(final SQLiteDatabase sqLiteDatabase) {
        final String encryptedKey = DbKeyStore.getEncryptedKey(sqLiteDatabase);
        if (encryptedKey == null) {
            Logger.error("LocalDataStorageV2DatabaseV3ToV2DowngradeHelper", "Cannot get the encrypted encryption key from DB.", String.format("%s:%s", "LocalDataStorageV2DatabaseV3ToV2Downgrade", "EncryptionKeyNotInDB"));
            throw new IllegalStateException("Cannot get the encryption key from DB");
        }
        // A key without the "AES-ECB+" prefix is already stored in plaintext
        final boolean startsWith = encryptedKey.startsWith("AES-ECB+");
        // This is the same preference name the upgrade migration reads and removes, so version 2
        // code finds the key there again.
        final String s = "com.amazon.identity.auth.device.storage.LocalOnlySQLDB.encrypt.key";
        if (!startsWith) {
            // The boolean result of put is ignored on this path, unlike the checked write further
            // down.
            this.preferences.put(s, encryptedKey);
            Logger.info("LocalDataStorageV2DatabaseV3ToV2DowngradeHelper", "Fast returning during DB downgrade", String.format("%s:%s:%d", "LocalDataStorageV2DatabaseV3ToV2Downgrade", "PlaintextEncryptionKey", Build.VERSION.SDK_INT));
            return;
        }
        final byte[] decrypted;
        try {
            // The whole stored string, prefix included, is passed to the cipher.
            decrypted = this.cipher.decrypt(encryptedKey);
        }
        catch (final Exception ex) {
            Logger.error("LocalDataStorageV2DatabaseV3ToV2DowngradeHelper", "Unable to decrypt the encryption key during DB downgrade", String.format("%s:%s:%d", "LocalDataStorageV2DatabaseV3ToV2Downgrade", "UnableToDecryptEncryptionKey", Build.VERSION.SDK_INT));
            XZ.a(this.context, "FailureToDecryptEncryptionKeyDuringDowngrade");
            // The new exception carries only a message, so the cipher's original exception is not
            // attached as its cause.
            throw new IllegalStateException("Cannot decrypt the encryption key during DB downgrade");
        }
        final String encode = BinaryEncoder.encode(decrypted);
        // Preferences are written before the database, so if the later database write fails,
        // preferences hold the plaintext key while the database still holds the encrypted one.
        if (!this.preferences.put(s, encode)) {
            Logger.error("LocalDataStorageV2DatabaseV3ToV2DowngradeHelper", "Unable to set the encryption key in SP during downgrade. This shouldn't happen!", String.format("%s:%s:%s", "LocalDataStorageV2DatabaseV3ToV2Downgrade", "DowngradeFailure", "UnableToSetEncryptionKeyInSP"));
            throw new IllegalStateException("Cannot set the encryption key in SP during DB downgrade");
        }
        // Overwriting the database copy with the same encoded plaintext lets version 2 code read a
        // matching key from either store.
        if (!DbKeyStore.setEncryptedKey(sqLiteDatabase, encode)) {
            Logger.error("LocalDataStorageV2DatabaseV3ToV2DowngradeHelper", "Unable to set the encryption key in DB during downgrade. This shouldn't happen!", String.format("%s:%s:%s", "LocalDataStorageV2DatabaseV3ToV2Downgrade", "DowngradeFailure", "UnableToSetEncryptionKeyInDB"));
            return;
        }
        Logger.info("LocalDataStorageV2DatabaseV3ToV2DowngradeHelper", "Successfully added plaintext encryption key into DB and SP", String.format("%s:%s", "LocalDataStorageV2DatabaseV3ToV2Downgrade", "SuccessfulDowngrade"));
    }
}
