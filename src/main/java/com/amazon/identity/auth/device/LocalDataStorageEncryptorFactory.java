/*
 * Chooses the codec that protects locally stored data. It returns FieldCipher while the persisted
 * SHOULD_ENCRYPT flag allows it, and the fallback codec otherwise. If the cipher cannot be built,
 * the local store is wiped and the flag is stored as false, so later calls go straight to the
 * fallback. The class also holds small helpers for null checks and error bundles.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.framework.crypto.FieldCipher;
import com.amazon.identity.auth.device.storage.DataStorageSets;
import com.amazon.tv.LauncherLibrary;

import java.util.HashSet;

public final class LocalDataStorageEncryptorFactory {
    public static ValueCodec createLocalDataEncryptor(Context context) {
        Logger.debug("LocalDataStorageEncryptorFactory", "Trying to get Local DataStorage Data Encryptor");
        HashSet values = HashSetHolder.values;
        // The flag defaults to true, so encryption is tried until something stores false.
        if (KeyValueStore.getInstance(context, "EncryptionStatusNamespace").getBoolean("SHOULD_ENCRYPT", true)) {
            try {
                return FieldCipher.getInstance(context);
            } catch (Exception secureDataStoreException) {
                Logger.warn("LocalDataStorageEncryptorFactory", "Cannot create LocalDataStorageEncryptor, this shouldn't happen!", secureDataStoreException);
                // Recovery runs in this order: delete the local database, mark the distributed
                // store as not initialised, then persist the flag as false.
                context.deleteDatabase("map_data_storage.db");
                HashSet keys = DataStorageSets.keys;
                new KeyValueStore(context, "distributed.datastore.info.store").putValue("distributed.datastore.init.key", Boolean.FALSE);
                disableEncryption(context, "GetLocalDataStorageDataEncryptorFailed");
            }
        }
        // Reached when encryption is off or when the cipher could not be built.
        return new LauncherLibrary();
    }

    public static void disableEncryption(Context context, String reason) {
        KeyValueStore.getInstance(context, "EncryptionStatusNamespace").putValue("SHOULD_ENCRYPT", Boolean.FALSE);
        Logger.report("LocalDataStorageEncryptorFactory", "App shouldn't be encrypted due to ".concat(reason), "SetShouldEncryptFlagFalse:".concat(reason));
    }

    public static void checkNotNull(Object object, String name) {
        if (object == null) {
            // E.g. checkNotNull(null, "context") throws with the message "context cannot be null".
            throw new IllegalArgumentException(String.format("%s cannot be null", new Object[]{name}));
        }
    }

    @Deprecated
    public static Bundle createErrorBundle(MAPError error, String errorMessage, int mapErrorCode, String errorMessageKey) {
        // Writes the error under two sets of keys: the given int code and message key, and the
        // MAPError's code and type together with the message.
        Bundle errorBundle = new Bundle();
        errorBundle.putInt("error_code_key", mapErrorCode);
        errorBundle.putString("error_message_key", errorMessageKey);
        errorBundle.putInt("com.amazon.map.error.errorCode", error.getErrorCode());
        errorBundle.putString("com.amazon.map.error.errorMessage", errorMessage);
        errorBundle.putString("com.amazon.map.error.errorType", error.getErrorType());
        return errorBundle;
    }
}
