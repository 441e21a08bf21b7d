/*
 * Declares an abstract contract for turning byte arrays into strings and back, and for storing and
 * fetching keyed lists and maps. Subclasses supply every operation except encryptWithRetry, which
 * is final and wraps the subclass's encrypt with a single retry.
 */
package com.amazon.identity.auth.device;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CipherHelper {

    public CipherHelper() {
    }

    public abstract String encrypt(byte[] data) throws Exception;

    public abstract List fetchList(String first, String second, String third, String fourth);
    public abstract void saveEntries(String first, String second, String third, List entries);
    public abstract Map fetchMap(String first, String second, ArrayList entries);
    public abstract byte[] decode(String encoded) throws Exception;
    public abstract ArrayList fetchEntries(String first, String second, String third);

    public abstract void storeEntries(String first, String second, String third, String fourth, ArrayList entries);

    // Encryption is attempted a second time if the first attempt throws
    public final String encryptWithRetry(byte[] data) throws Exception {
        String result;
        try {
            result = this.encrypt(data);
        } catch (Exception e) {
            Logger.d("EncryptionKeyCryptoManager",
                    "Retrying encryption because exception was thrown while encrypting encryption key");
            // The first exception is discarded. If this second call also throws, that exception
            // reaches the caller, so there are at most two attempts.
            result = this.encrypt(data);
        }
        return result;
    }

    public abstract boolean isValid(AppContext context, String value);
}
