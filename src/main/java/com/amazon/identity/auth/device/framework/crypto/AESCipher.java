package com.amazon.identity.auth.device.framework.crypto;

import com.amazon.identity.auth.device.Logger;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes AES ciphers over one key.
 */
public final class AESCipher {
    public static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private final SecretKeySpec mKey;

    public AESCipher(byte[] key) {
        mKey = new SecretKeySpec(key, "AES");
    }

    /**
     * A cipher of the transformation set up for the mode; null when the platform can't make it
     * (logged as an error when logFailure is set).
     */
    public Cipher getCipher(int mode, String transformation, AlgorithmParameterSpec params, boolean logFailure) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, mKey, params);
            return cipher;
        } catch (GeneralSecurityException e) {
            if (logFailure) {
                Logger.error("AESCipher", "Cannot make a " + transformation + " cipher", e);
            }
            return null;
        }
    }

    /** Runs the cipher over the range; a bad block size counts as bad padding. */
    public static byte[] doFinal(Cipher cipher, byte[] data, int offset, int length) throws BadPaddingException {
        if (cipher == null) {
            throw new BadPaddingException("No cipher");
        }
        try {
            return cipher.doFinal(data, offset, length);
        } catch (IllegalBlockSizeException e) {
            throw new BadPaddingException(e.getMessage());
        }
    }
}
