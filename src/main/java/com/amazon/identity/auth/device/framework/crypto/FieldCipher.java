/*
 * Encrypts and decrypts stored string values with AES in GCM mode. The AES key is itself kept in a
 * key-value namespace, wrapped by a 2048-bit RSA key pair held in the Android key store. The
 * constructor loads the key store, makes sure the RSA pair exists, then unwraps or creates the AES
 * key, and that order is required because the key step reads the pair's certificate and private
 * key without checking for them. getInstance caches one instance. encode and decode then share
 * that instance's AES key, and a stored value carries a version prefix that decode uses to tell
 * encrypted values from plain ones.
 */
package com.amazon.identity.auth.device.framework.crypto;

import android.annotation.TargetApi;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.ValueCodec;
import com.amazon.identity.auth.device.MetricsHelper;
import com.amazon.identity.auth.device.KeyValueStore;
import com.amazon.identity.auth.device.storage.StorageConstants;
import com.amazon.identity.auth.device.BinaryEncoder;
import com.amazon.identity.auth.device.ActorCallback;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.HashSet;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.security.auth.x500.X500Principal;

/**
 * <p/>
 * Encrypts and decrypts strings stored in MAP data storage with AES GCM. The AES key is kept in the data storage,
 * encrypted with an RSA key pair from the Android key store.
 */
@TargetApi(19)
public final class FieldCipher implements ValueCodec {
    /**
     * Used both as the log tag and as the prefix of metric names, for example
     * "LocalDataStorageEncryptor:Initiation:Success".
     */
    private static final String LOG_TAG = "LocalDataStorageEncryptor";

    /**
     * generateRsaKeyPair creates the RSA pair under this alias, and every later lookup of the
     * private key or the certificate uses the same alias.
     */
    private static final String GENERAL_RSA_ALIAS = "IDENTITY_MAP_KEYSTORE_ALIAS";
    /**
     * Name under which the RSA-wrapped AES key is stored in mDataStore. Whether it is empty
     * decides between loading and generating the key, and whether ensureRsaKeyPair wipes storage.
     */
    private static final String AES_ENCRYPTION_KEY = "AES_ENCRYPTION_KEY";

    /**
     * encode prepends this marker plus "+" to every result, and decode only decrypts values that
     * start with it. If the marker changes, values already stored are returned undecrypted.
     */
    private static final String AES_ENCRYPTION = "AES-GCM";


    public static FieldCipher sInstance;
    public final KeyValueStore mDataStore;
    public final Context mContext;
    public final KeyStore mKeyStore;
    public final AESCipher mCipher;
    /**
     * The class lock makes concurrent first calls build a single instance. If the constructor
     * throws, sInstance stays null, so the next call tries again.
     */
    public static synchronized FieldCipher getInstance(final Context context) throws Exception {
        if (sInstance == null) {
            Logger.debug(LOG_TAG, "Generating LocalDataStorageEncryptor instance");
            sInstance = new FieldCipher(context);
            Logger.debug(LOG_TAG, "Finish generating LocalDataStorageEncryptor instance");
        }

        return sInstance;
    }

    public FieldCipher(final Context context) throws Exception {
        // Collects counters for this construction and is stopped in the finally block on both the
        // success and the failure path.
        ActorCallback callbackSpy = new ActorCallback("LocalDataStorageEncryptor:InitiatingLocalDataStorageEncryptor");
        try {
            mContext = context;
            mDataStore = KeyValueStore.getInstance(mContext, "LOCAL_DS_ENCRYPTION_KEY_NAMESPACE");
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android key store must be loaded with a null parameter before aliases, keys or
            // certificates can be read from it.
            mKeyStore.load(null);

            // Must run before loadOrCreateAesKey, which fetches the private key and certificate
            // under GENERAL_RSA_ALIAS and has no fallback if they are absent.
            ensureRsaKeyPair(callbackSpy);
            final byte[] key = loadOrCreateAesKey(callbackSpy);
            mCipher = new AESCipher(key);

            callbackSpy.setSuccess(true);
            MetricsHelper.increment(LOG_TAG + ":Initiation:Success");
        } catch (Exception e) {
            // The counter name carries the exception's simple name, such as
            // "CreateFail:KeyStoreException". The exception is then rethrown, so getInstance
            // caches nothing.
            callbackSpy.incrementCounter("CreateFail" + ":" + e.getClass().getSimpleName(), 1.0d);
            callbackSpy.setSuccess(false);
            MetricsHelper.increment(LOG_TAG + ":Initiation:Failed:" + e.getClass().getSimpleName());
            throw e;
        } finally {
            callbackSpy.stop();
        }
    }

    /**
     * <p/>
     * Logic for loading existing AES key. If it doesn't exists, generate one. A key that was stored with OAEP padding
     * is stored again with PKCS1 padding under a newly generated RSA key pair.
     */
    public final byte[] loadOrCreateAesKey(final ActorCallback callbackSpy) throws NoSuchAlgorithmException,
            KeyStoreException, BadPaddingException, IllegalBlockSizeException, UnrecoverableKeyException,
            InvalidKeyException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Returns the raw AES key bytes. If a wrapped key is stored, it is unwrapped with PKCS1
        // padding first and with OAEP padding as the fallback. Otherwise a new key is generated,
        // wrapped and stored.
        byte[] aesKey;
        // A missing value and an empty string both lead to the generation branch.
        final String encryptedAESEncryptionKey = mDataStore.getString(AES_ENCRYPTION_KEY);
        if (!TextUtils.isEmpty(encryptedAESEncryptionKey)) {
            Logger.debug(LOG_TAG, "AES key generated, decrypting");

            try {
                Logger.debug(LOG_TAG, "Decrypting existed AES Key using PKCS1 padding");
                PrivateKey privateKey = (PrivateKey) mKeyStore.getKey(GENERAL_RSA_ALIAS, null);
                Cipher rsaCipherForDecryption;
                try {
                    // An InvalidKeyException from init is rethrown so the outer catch moves on to
                    // the OAEP attempt. Any other setup failure becomes an IllegalStateException
                    // that propagates out of the constructor.
                    rsaCipherForDecryption = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsaCipherForDecryption.init(Cipher.DECRYPT_MODE, privateKey);
                } catch (InvalidKeyException cipherException) {
                    throw cipherException;
                } catch (Exception cipherException) {
                    Logger.error("RSACipherHelper", "Unable to create RSA cipher, this seems to be a system bug.",
                            cipherException, "RSACipherCreationFailure");
                    throw new IllegalStateException("Unable to create RSA cipher.");
                }
                // A BadPaddingException here is not caught and propagates to the caller. Only an
                // InvalidKeyException falls back to OAEP.
                aesKey = rsaCipherForDecryption.doFinal(BinaryEncoder.decode(encryptedAESEncryptionKey));
            } catch (InvalidKeyException e) {
                // The stored key was encrypted with OAEP padding: decrypt it, regenerate the RSA key pair and
                // store the AES key again with PKCS1 padding.
                Logger.debug(LOG_TAG, "Decrypting existed AES Key using OAEP padding.");
                final PrivateKey privateKey = (PrivateKey) mKeyStore.getKey(GENERAL_RSA_ALIAS, null);
                Cipher rsaCipherForDecryption;
                try {
                    // OAEP with SHA-256 and MGF1, using the same private key that failed under
                    // PKCS1.
                    rsaCipherForDecryption = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                    rsaCipherForDecryption.init(Cipher.DECRYPT_MODE, privateKey);
                } catch (InvalidKeyException cipherException) {
                    throw cipherException;
                } catch (Exception cipherException) {
                    Logger.error("RSACipherHelper", "Unable to create RSA cipher, this seems to be a system bug.",
                            cipherException, "RSACipherCreationFailure");
                    throw new IllegalStateException("Unable to create RSA cipher.");
                }
                aesKey = rsaCipherForDecryption.doFinal(BinaryEncoder.decode(encryptedAESEncryptionKey));

                // On a null result the original InvalidKeyException from the PKCS1 attempt is
                // rethrown.
                if (null == aesKey) {
                    Logger.error(LOG_TAG, "aesKeyBytes are null, which should never happen.", e);
                    throw e;
                }

                // Runs only after the OAEP decryption, because that decryption needs the current
                // private key. The certificate read next belongs to the pair generated here.
                generateRsaKeyPair(callbackSpy);
                Logger.debug(LOG_TAG, "Encrypting AES Key using PKCS1 padding");
                final PublicKey publicKey = mKeyStore.getCertificate(GENERAL_RSA_ALIAS).getPublicKey();
                Cipher rsaCipher;
                try {
                    rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
                } catch (InvalidKeyException cipherException) {
                    throw cipherException;
                } catch (Exception cipherException) {
                    Logger.error("RSACipherHelper", "Unable to create RSA cipher, this seems to be a system bug.",
                            cipherException, "RSACipherCreationFailure");
                    throw new IllegalStateException("Unable to create RSA cipher.");
                }
                String encryptedResult = BinaryEncoder.encode(rsaCipher.doFinal(aesKey));
                // Overwrites the stored value, so on later starts the PKCS1 attempt succeeds and
                // this branch is skipped.
                mDataStore.put(AES_ENCRYPTION_KEY, encryptedResult);
                callbackSpy.incrementCounter("AESKeyPaddingDowngrade:Success", 1.0d);

                Logger.debug(LOG_TAG);
            }
        } else {
            aesKey = null;
            Logger.debug(LOG_TAG, "Generating AES encryption key");
            // Makes sure AESCipher is initialised before the key is generated
            final SecureRandom secureRandom = AESCipher.SECURE_RANDOM;
            try {
                final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                // A 256-bit key, so getEncoded yields 32 bytes.
                keyGenerator.init(256);
                aesKey = keyGenerator.generateKey().getEncoded();
            } catch (NoSuchAlgorithmException e) {
                Logger.error("AESCipher", "Could not generate AES key for algorithm AES, this shouldn't happen", e);
            }

            Logger.debug(LOG_TAG, "Encrypting AES Key using PKCS1 padding");
            // The certificate exists because the constructor calls ensureRsaKeyPair first.
            final PublicKey publicKey = mKeyStore.getCertificate(GENERAL_RSA_ALIAS).getPublicKey();
            Cipher rsaCipher;
            try {
                rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            } catch (InvalidKeyException e) {
                throw e;
            } catch (Exception e) {
                Logger.error("RSACipherHelper", "Unable to create RSA cipher, this seems to be a system bug.", e,
                        "RSACipherCreationFailure");
                throw new IllegalStateException("Unable to create RSA cipher.");
            }
            String encryptedResult = BinaryEncoder.encode(rsaCipher.doFinal(aesKey));
            // The wrapped key is saved before it is returned, so the next construction takes the
            // load branch.
            mDataStore.put(AES_ENCRYPTION_KEY, encryptedResult);
            callbackSpy.incrementCounter("AESKeyGeneration:Success", 1.0d);
        }
        return aesKey;
    }

    /**
     * <p/>
     * Load RSA key pair alias and create a new one if not exists. An AES key stored without an RSA key pair is
     * dropped together with the data storage database.
     */
    public final void ensureRsaKeyPair(final ActorCallback callbackSpy) throws KeyStoreException,
            NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // Counted on every call, whichever path follows.
        callbackSpy.incrementCounter("generateRSAKeyIfNotExists", 1.0d);

        // Throws IllegalArgumentException rather than a key-store exception.
        if (null == mKeyStore) {
            callbackSpy.incrementCounter("NullKeystore", 1.0d);
            throw new IllegalArgumentException("Keystore is null! This should not happen");
        }

        // When the alias exists, the stored AES key is left untouched. The counter named
        // "RSAKeyPairGenerated" counts this early-return path.
        if (mKeyStore.containsAlias(GENERAL_RSA_ALIAS)) {
            Logger.debug(LOG_TAG, "RSA keypair exists, fast return.");
            callbackSpy.incrementCounter("RSAKeyPairGenerated", 1.0d);
            return;
        }

        Logger.debug(LOG_TAG, "Generating RSA keypair");

        // A stored AES key with no RSA pair cannot be unwrapped, so the namespace is cleared and
        // the database deleted before a new pair is made. Values encrypted under the old AES key
        // are lost.
        if (!TextUtils.isEmpty(mDataStore.getString(AES_ENCRYPTION_KEY))) {
            Logger.debug(LOG_TAG, "AES key generated, deleting it and clearing db before generating new RSA keys");
            mDataStore.clear();
            // The database is deleted only when a Context was supplied.
            if (null != mContext) {
                mContext.deleteDatabase("map_data_storage.db");
            }
            // Makes sure StorageConstants is initialised
            final HashSet knownKeys = StorageConstants.KNOWN_KEYS;
            // Sets "distributed.datastore.init.key" to Boolean.FALSE in a separate namespace after
            // the wipe.
            final KeyValueStore keyValueStore = new KeyValueStore(mContext, "distributed.datastore.info.store");
            keyValueStore.put("distributed.datastore.init.key", Boolean.FALSE);

            callbackSpy.incrementCounter("DeleteExistAESKeyRegenerateRSAKey", 1.0d);
        }

        generateRsaKeyPair(callbackSpy);

        MetricsHelper.increment("RSAKeyPairGeneration:Success:Overall");
    }

    /**
     * <p/>
     * Generate the RSA KeyPair in the Android key store, retrying once if the first attempt fails.
     */
    public static void generateRsaKeyPair(final ActorCallback callbackSpy) throws
            NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // Builds a 2048-bit pair for encryption and decryption that allows only PKCS1 padding,
        // with a certificate subject of CN=IDENTITY_MAP_KEYSTORE_ALIAS and serial number 10. The
        // same spec is reused for the retry.
        KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                GENERAL_RSA_ALIAS,
                KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                .setCertificateSubject(new X500Principal("CN=" + GENERAL_RSA_ALIAS))
                .setCertificateSerialNumber(BigInteger.TEN)
                .setKeySize(2048)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build();

        try {
            final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA,
                    "AndroidKeyStore");
            keyPairGenerator.initialize(keyGenParameterSpec);
            keyPairGenerator.generateKeyPair();
            callbackSpy.incrementCounter("RSAKeyPairGeneration:Success", 1.0d);
        } catch (Exception e) {
            callbackSpy.incrementCounter("RSAKeyPairGeneration:Retry", 1.0d);
            Logger.warn(LOG_TAG, "Generating RSA key pair failed, retry once");
            final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA,
                    "AndroidKeyStore");
            keyPairGenerator.initialize(keyGenParameterSpec);
            keyPairGenerator.generateKeyPair();
            callbackSpy.incrementCounter("RSAKeyPairGeneration:Retry:Success", 1.0d);
        }
    }

    /**
     * Turns a string into "AES-GCM+" followed by the encoded bytes of a 12-byte IV and then the
     * GCM output. Each call draws a fresh random IV, so encoding the same input twice gives
     * different results.
     */
    @Override
    public final String encode(final String data) {
        // Null input gives null output without touching the cipher.
        if (null == data) {
            return null;
        }

        "Data to be encrypted ".concat(data);
        Logger.debug(LOG_TAG);

        final byte[] dataBytes = BinaryEncoder.toBytes(data);
        // A null byte conversion is rejected with IllegalArgumentException.
        if (dataBytes == null) {
            throw new IllegalArgumentException("dataToEncrypt is null");
        }

        // A random 12 byte initialization vector is stored in front of the cipher text
        final byte[] iv = new byte[12];
        // GCM needs an IV that is unique for each key, which is why the IV is drawn from
        // AESCipher.SECURE_RANDOM on every call rather than stored.
        AESCipher.SECURE_RANDOM.nextBytes(iv);
        // Passes a 128-bit tag length, and the trailing true flag is forwarded to
        // AESCipher.getCipher.
        final Cipher cipher = mCipher.getCipher(Cipher.ENCRYPT_MODE, "AES/GCM/NoPadding",
                new GCMParameterSpec(128, iv), true);
        byte[] encryptedBytes = null;
        try {
            final byte[] cipherText = AESCipher.doFinal(cipher, dataBytes, 0, dataBytes.length);
            try {
                // Layout is IV at bytes 0 to 11, then the cipher text. For example, a 21-byte
                // cipher text gives a 33-byte array with the cipher text starting at offset 12.
                final byte[] combined = new byte[cipherText.length + 12];
                System.arraycopy(iv, 0, combined, 0, 12);
                System.arraycopy(cipherText, 0, combined, 12, cipherText.length);
                encryptedBytes = combined;
            } catch (Exception e) {
                Logger.error("AESCipher",
                        "Exception happened during concatenating the initialization vectors and the cipher text", e);
            }
        } catch (BadPaddingException e) {
            Logger.error("AESCipher", "BadPaddingException in encryption, should never happen.", e,
                    "AESCipher:BadPadding:GCMMode");
        }

        final String encryptedData = BinaryEncoder.encode(encryptedBytes);

        Logger.debug(LOG_TAG);

        // Prefix the encrypted data with the encryption version string
        return AES_ENCRYPTION + "+" + encryptedData;
    }

    /**
     * Reverses encode. Values without the "AES-GCM+" prefix come back unchanged, and null input
     * gives null.
     */
    @Override
    public final String decode(final String data) {
        String decryptedData;
        if (null == data) {
            return null;
        }

        "Decrypting data ".concat(data);
        Logger.debug(LOG_TAG);

        // Strip the version prefix
        if (!data.startsWith(AES_ENCRYPTION + "+")) {
            // Non-prefixed values are not treated as errors, so plain values in storage are read
            // as they are.
            return data;
        }
        try {
            // The prefix "AES-GCM+" is 8 characters long, so decoding starts at index 8.
            byte[] encryptedBits = BinaryEncoder.decode(data.substring((AES_ENCRYPTION + "+").length()));
            if (encryptedBits == null) {
                throw new IllegalArgumentException("dataToDecrypt is null in GCMMode");
            }
            // The first 12 bytes are the initialization vector, the rest is the cipher text
            byte[] plainText = AESCipher.doFinal(
                    mCipher.getCipher(Cipher.DECRYPT_MODE, "AES/GCM/NoPadding",
                            new GCMParameterSpec(128, encryptedBits, 0, 12), true),
                    encryptedBits, 12, encryptedBits.length - 12);
            // Decryption read the IV from bytes 0 to 11 and the cipher text from offset 12 with
            // length minus 12. For a 33-byte array that is a 12-byte IV and 21 bytes of cipher
            // text.
            if (plainText != null) {
                try {
                    // Bytes are read back as UTF-8. If the charset is unavailable, the result is
                    // null instead of an exception.
                    decryptedData = new String(plainText, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.error("StringUtil",
                            "System failure! UTF-8 unsupported from byte to String! This shouldn't happen!", e);
                    decryptedData = null;
                }
            } else {
                decryptedData = null;
            }
        } catch (BadPaddingException e) {
            Logger.error(LOG_TAG, "Bad padding shouldn't happen, just return null.",
                    LOG_TAG + ":decryptData:BadPadding");
            return null;
        }

        Logger.debug(LOG_TAG);
        return decryptedData;
    }

}
