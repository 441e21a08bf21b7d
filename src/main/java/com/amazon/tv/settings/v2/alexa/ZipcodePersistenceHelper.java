/*
 * Keeps one postal code on the device, RSA-encrypted with a key pair held in the Android Keystore
 * and stored as Base64 text in the application's default shared preferences. The constructor loads
 * the keystore and creates the key pair under KEY_NAME only if the alias is missing. Persisting
 * encrypts with the public key from the entry's certificate, reading decrypts with the private
 * key, and clearing removes the preference. Errors are logged, not thrown: a failed persist stores
 * nothing and a failed read returns null.
 */
package com.amazon.tv.settings.v2.alexa;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Util class to persist and migrate zip for current user
 */
public final class ZipcodePersistenceHelper {

    public static final String TAG = Utils.getSafeTag("ZipcodePersistenceHelper");

    public final SharedPreferences mSharedPrefs;
    /**
     * Set by the constructor to the loaded Android Keystore, whose KEY_NAME entry supplies both
     * keys.
     */
    public KeyStore mKeyStore;

    /**
     * Prefix for the KeyStore alias and the shared preference key.
     */
    private static final String KEY_STORE_PREFIX = "com.amazon.tv.settings" + "";
    private static final String KEY_NAME = KEY_STORE_PREFIX + ".devicezip.keys";

    /**
     * Preference key under which the Base64 ciphertext is kept.
     */
    private static final String ZIP_SP_KEY = KEY_STORE_PREFIX + ".devicezip.encrypted";

    public ZipcodePersistenceHelper(final Application application) {

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(application);

        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android Keystore is loaded with a null parameter before its entries can be
            // queried.
            mKeyStore.load(null);
            // The pair is generated once per device. Later instances reuse it, so a zip persisted
            // earlier stays decryptable.
            if (!mKeyStore.containsAlias(KEY_NAME)) {

                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // Certificate validity runs from now to 100 years ahead.
                end.add(Calendar.YEAR, 100);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(application)
                        .setAlias(KEY_NAME)
                        .setKeyType("RSA")
                        .setSubject(new X500Principal("CN=tv.settings, O=com.amazon"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                kpGenerator.initialize(spec);
                // The pair is written into the Android Keystore under the alias, so the returned
                // object is not needed.
                kpGenerator.generateKeyPair();
            }
        } catch (IOException | CertificateException | NoSuchAlgorithmException
                | InvalidAlgorithmParameterException | KeyStoreException
                | NoSuchProviderException e) {
            // Failures are only logged. The object is still built, with mSharedPrefs set.
            String s = "Cannot generate KeyPair " + e;
            Log.e(TAG, s);
        }
    }

    /**
     * Encrypts the zipcode with the stored public key and saves it in shared preferences.
     */
    public void persistZipcodeLocally(final String zipcode) {
        byte[] encryptedZip = null;
        try {
            KeyStore.Entry entry = mKeyStore.getEntry(KEY_NAME, null);
            // A missing alias gives a null entry, which also lands here and leaves encryptedZip
            // null.
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                Log.e(TAG, "KeyStore Entry is not part of PrivateKeyEntry");
            } else {
                PublicKey publicKey = ((KeyStore.PrivateKeyEntry) entry).getCertificate()
                        .getPublicKey();
                // Single-block RSA with PKCS#1 padding, so the input must be at most the key's
                // byte length minus 11. A postal code fits easily.
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // A zip such as "98109" becomes 5 UTF-8 bytes and one ciphertext block as long as
                // the key.
                encryptedZip = cipher.doFinal(zipcode.getBytes(StandardCharsets.UTF_8));
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | IllegalBlockSizeException
                | BadPaddingException | NoSuchPaddingException | InvalidKeyException
                | UnrecoverableEntryException e) {
            Log.e(TAG, "Encryption error", e);
        }
        if (encryptedZip == null) {
            Log.e(TAG, "Encrypted zip is null, cannot persist.");
            return;
        }
        // Base64 is used because shared preferences store strings. The DEFAULT flag here must
        // match the decode in getPersistedZipcode.
        String encodedZip = Base64.encodeToString(encryptedZip, Base64.DEFAULT);
        Log.i(TAG, "Persisting zip");
        // commit() writes synchronously before returning.
        mSharedPrefs.edit().putString(ZIP_SP_KEY, encodedZip).commit();
    }

    /**
     * Returns the decrypted zipcode stored on the device, or null if none could be read.
     */
    public String getPersistedZipcode() {
        // The null default separates never stored from a stored value.
        String encodedZip = mSharedPrefs.getString(ZIP_SP_KEY, null);
        if (encodedZip == null) {
            Log.w(TAG, "There is no zip store on device");
            return null;
        }
        byte[] encryptedZip = Base64.decode(encodedZip, Base64.DEFAULT);
        try {
            KeyStore.Entry entry = mKeyStore.getEntry(KEY_NAME, null);
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                Log.e(TAG, "KeyStore Entry is not part of PrivateKeyEntry");
            } else {
                PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                // Uses the same transformation as encryption and reads the plaintext bytes back as
                // UTF-8.
                return new String(cipher.doFinal(encryptedZip), StandardCharsets.UTF_8);
            }
        } catch (NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException
                | KeyStoreException | BadPaddingException | NoSuchPaddingException
                | UnrecoverableEntryException e) {
            Log.e(TAG, "Decryption error " + e);
        }
        // Reached when the entry is missing, is not a private key entry, or a crypto error was
        // caught.
        return null;
    }

    /**
     * Removes the locally stored zipcode.
     */
    public void clearPersistedZipcode() {
        Log.i(TAG, "Clearing local copy of zip code");
        // Removes only the ciphertext. The key pair stays in the keystore for later persists.
        mSharedPrefs.edit().remove(ZIP_SP_KEY).commit();
    }
}
