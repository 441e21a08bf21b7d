/*
 * Makes sure one RSA key pair exists in the Android Keystore under a fixed alias. The constructor
 * loads the keystore and fails if that does not work. generateRsaKeyPairIfAbsent then either
 * returns early because the alias exists, or generates the pair, retrying once on algorithm,
 * provider or parameter errors.
 */
package com.amazon.identity.auth.device;

import android.annotation.TargetApi;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.security.auth.x500.X500Principal;

/**
 * A KeyStore wrapper class responsible for generating an RSA key pair for local data storage.
 */
@TargetApi(23)
public final class LocalDataStorageV2RSAKeyPairManager {
    /**
     * Alias of the single key entry; containsAlias checks it, and through the equal constant below
     * the spec stores the new pair under it.
     */
    private static final String KEYSTORE_ALIAS = "IDENTITY_V2_STORAGE_KEYSTORE_ALIAS";
    private static final String NAME_IDENTITY_V2_STORAGE_KEYSTORE_ALIAS = KEYSTORE_ALIAS;
    public static LocalDataStorageV2RSAKeyPairManager instance;
    public final KeyStore keyStore;

    public LocalDataStorageV2RSAKeyPairManager()
            throws Exception {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // A keystore must be loaded before containsAlias or key generation; the Android
            // provider takes no input stream, hence null.
            keyStore.load(null);
        } catch (Exception ex) {
            Logger.error("LocalDataStorageV2RSAKeyPairManager",
                    "Encountered error creating LocalDataStorageV2EncryptionKeyCryptoManager", ex,
                    "LocalDataStorageV2RSAKeyPairManager:InitializationFailed:" + ex.getClass().getSimpleName());
            // Rethrown after logging, so no instance exists without a loaded keystore; the last
            // log argument ends with the exception's simple name, e.g.
            // InitializationFailed:KeyStoreException.
            throw ex;
        }
    }

    public final void generateRsaKeyPairIfAbsent()
            throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        Logger.info("LocalDataStorageV2RSAKeyPairManager",
                "Generating RSA key pair", "LocalDataStorageV2RSAKeyPairManager:GenerateRSAKeyPairIfAbsentInvoked");

        // Returns without generating or throwing, so the caller cannot tell this case from
        // success.
        if (keyStore == null) {
            Logger.error("LocalDataStorageV2RSAKeyPairManager",
                    "Keystore is null! This should not happen!", "LocalDataStorageV2RSAKeyPairManager:NullKeyStore");
            return;
        }

        // An existing pair is never replaced, so repeated calls keep the first key.
        if (keyStore.containsAlias(KEYSTORE_ALIAS)) {
            Logger.info("LocalDataStorageV2RSAKeyPairManager",
                    "RSA key pair already exists, fast returning", "LocalDataStorageV2RSAKeyPairManager:RSAKeyPairAlreadyExists");
            return;
        }

        // Sets up 2048-bit RSA for encryption and decryption only, with OAEP padding and SHA-256
        // or SHA-512 digests; the certificate gets subject CN plus the alias and serial number 10.
        final KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                NAME_IDENTITY_V2_STORAGE_KEYSTORE_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setCertificateSubject(new X500Principal("CN=" + NAME_IDENTITY_V2_STORAGE_KEYSTORE_ALIAS))
                .setCertificateSerialNumber(BigInteger.TEN).setKeySize(2048)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings("OAEPPadding")
                .build();

        try {
            final KeyPairGenerator generator = KeyPairGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            generator.initialize(spec);
            // The AndroidKeyStore provider persists the pair under the alias, so the returned
            // KeyPair is not kept.
            generator.generateKeyPair();

            Logger.info("LocalDataStorageV2RSAKeyPairManager",
                    "Successfully generated RSA Key pair", "LocalDataStorageV2RSAKeyPairManager:SuccessfulRSAKeyPairGeneration");
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException |
                 NoSuchProviderException e) {
            // Only the three caught exception types trigger the retry; a KeyStoreException from
            // here propagates at once.
            Log.w(Logger.getLogTag("LocalDataStorageV2RSAKeyPairManager"),
                    String.format("Generating RSA key pair failed with %s, retrying once", e.getClass().getSimpleName()),
                    e);
            MetricsHelper.recordMetric("LocalDataStorageV2RSAKeyPairManager:RSAKeyPairGenerationRetryAttempt");

            // Retry once
            final KeyPairGenerator generator = KeyPairGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            generator.initialize(spec);
            // A second failure is not caught and reaches the caller.
            generator.generateKeyPair();
            Logger.info("LocalDataStorageV2RSAKeyPairManager",
                    "Successfully retried key pair generation", "LocalDataStorageV2RSAKeyPairManager:SuccessfulRSAKeyPairGenerationRetry");
        }
        Logger.info("LocalDataStorageV2RSAKeyPairManager",
                "Completed RSA Key pair generation successfully", "LocalDataStorageV2RSAKeyPairManager:OverallSuccessfulRSAKeyPairGeneration");
    }

}
