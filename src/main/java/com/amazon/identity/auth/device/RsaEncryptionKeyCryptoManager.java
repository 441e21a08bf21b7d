/*
 * Wraps and unwraps a symmetric data key with an RSA key pair held in a key store under a fixed
 * alias, through one lazily created shared instance. getInstance builds this manager on first use
 * under the class lock. The constructor in turn obtains the shared
 * LocalDataStorageV2RSAKeyPairManager, creating it if absent. encrypt makes sure the key pair
 * exists, encrypts with the alias's public key using RSA OAEP, encodes the result and prefixes a
 * marker. decrypt strips that marker and decrypts with the private key, while unmarked input is
 * only decoded.
 */
package com.amazon.identity.auth.device;

import android.annotation.TargetApi;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Encryption key crypto manager for local data storage.
 * Uses the RSA key pair from the key store to encrypt and decrypt the encryption key
 * used to encrypt data in the database.
 */
@TargetApi(23)
public final class RsaEncryptionKeyCryptoManager extends CipherHelper {

    private final static String sTAG = "LocalDataStorageV2EncryptionKeyCryptoManager";

    /**
     * Set by getInstance on its first successful call; if construction throws it stays null, so
     * the next call tries again.
     */
    public static RsaEncryptionKeyCryptoManager instance = null;

    public final LocalDataStorageV2RSAKeyPairManager keyPairManager;

    public RsaEncryptionKeyCryptoManager() throws Exception {
        try {
            LocalDataStorageV2RSAKeyPairManager manager;
            // Locking on the key pair manager class keeps two constructors running at once from
            // each creating a key pair manager.
            synchronized (LocalDataStorageV2RSAKeyPairManager.class) {
                if (LocalDataStorageV2RSAKeyPairManager.instance == null) {
                    Logger.debug("LocalDataStorageV2RSAKeyPairManager",
                            "Generating LocalDataStorageV2RSAKeyPairManager instance");
                    LocalDataStorageV2RSAKeyPairManager.instance = new LocalDataStorageV2RSAKeyPairManager();
                }
                manager = LocalDataStorageV2RSAKeyPairManager.instance;
            }
            keyPairManager = manager;
        } catch (Exception e) {
            final String errorMessage = "Encountered error creating " + sTAG;
            Logger.error(sTAG, errorMessage, e, sTAG + ":InitializationFailed:" + e.getClass().getSimpleName());
            throw e;
        }
    }

    /**
     * Gets the instance of this class.
     */
    public static synchronized RsaEncryptionKeyCryptoManager getInstance() throws Exception {
        if (instance == null) {
            Logger.debug(sTAG, "Generating " + sTAG + " instance");
            instance = new RsaEncryptionKeyCryptoManager();
        }

        return instance;
    }

    /**
     * Encrypts an argument using this class' RSA public key.
     * The returned data is the encoded RSA encrypted key, prefixed with "AES-ECB+".
     */
    @Override
    public String encrypt(final byte[] key) throws Exception {
        try {
            final String tag = "LocalDataStorageV2EncryptionKeyCryptoManager";
            Logger.debug(tag, "Encrypting AES encryption key");
            // This must run before the certificate lookup, because KeyStore.getCertificate returns
            // null for an absent alias, and getPublicKey would then throw.
            keyPairManager.ensureKeyPairExists();
            final PublicKey publicKey = keyPairManager.keyStore
                    .getCertificate("IDENTITY_V2_STORAGE_KEYSTORE_ALIAS").getPublicKey();

            // OAEP with a SHA-256 digest and MGF1 over SHA-1.
            final AlgorithmParameterSpec algParamSpec =
                    new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-1"),
                            PSource.PSpecified.DEFAULT);

            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey, algParamSpec);
            } catch (final Exception ce) {
                String errMsg = "Unable to create RSA cipher, this seems to be a system bug.";
                Logger.error("RSACipherHelper", errMsg, ce,
                        "RSACipherWithAlgParamSpecCreationFailure");
                throw new IllegalStateException("Unable to create RSA cipher.");
            }
            // The 8-character "AES-ECB+" marker is what decrypt uses to tell a wrapped key from a
            // plain encoded one.
            return "AES-ECB+" + BinaryEncoder.encode(cipher.doFinal(key));
        } catch (final Exception e) {
            String errMsg = "Encountered exception while encrypting encryption key";
            Logger.error(sTAG, errMsg, e);
            throw e;
        }
    }

    /**
     * Decrypt the encryption key using the RSA private key.
     * The argument passed in is from the data returned from the encrypt() method;
     * values without the "AES-ECB+" prefix are only decoded.
     */
    @Override
    public byte[] decrypt(final String encryptedKey) throws Exception {
        // Only input carrying the marker is RSA-decrypted. A null argument throws here at
        // startsWith.
        if (encryptedKey.startsWith("AES-ECB+")) {
            try {
                Logger.debug(
                        "LocalDataStorageV2EncryptionKeyCryptoManager",
                        "Decrypting AES encryption key");
                // The key is read with a null password under the same alias that encrypt uses.
                final PrivateKey privateKey = (PrivateKey) keyPairManager.keyStore
                        .getKey("IDENTITY_V2_STORAGE_KEYSTORE_ALIAS", null);

                Cipher cipher = null;
                try {
                    cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                    // The cipher is initialised without an explicit parameter spec, so the
                    // provider's defaults for this transformation apply.
                    cipher.init(Cipher.DECRYPT_MODE, privateKey);
                } catch (final InvalidKeyException spe) {
                    throw spe;
                } catch (final Exception e) {
                    String errMsg = "Unable to create RSA cipher, this seems to be a system bug.";
                    Logger.error("RSACipherHelper", errMsg, e, "RSACipherCreationFailure");
                    throw new IllegalStateException("Unable to create RSA cipher.");
                }
                // substring(8) removes the marker before decoding, so "AES-ECB+XYZ" decodes only
                // "XYZ".
                return cipher.doFinal(BinaryEncoder.decode(encryptedKey.substring(8)));
            } catch (final Exception e) {
                String errMsg = "Encountered exception while decrypting encryption key";
                Logger.error(sTAG, errMsg, e);
                throw e;
            }
        }

        // Unmarked input is returned merely decoded, with no decryption and no logging.
        return BinaryEncoder.decode(encryptedKey);
    }
}
