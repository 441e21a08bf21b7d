/*
 * install() clears the shared key map and registers this provider under the name
 * "AndroidKeyStore", so it must run before any lookup by that name. The JCA then creates a Store
 * or a Generator from the class names registered in the constructor. Those instances hold no keys
 * themselves: Generator writes each new pair into the static KEYS map and Store answers every
 * query from it. An alias therefore becomes visible to every KeyStore instance as soon as a
 * generator with that alias makes its pair.
 */
package com.amazon.tv.settings.v2;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's AndroidKeyStore, which Robolectric lacks (and no served library offers): key pairs made by
 * KeyPairGenerator.getInstance(ALG, "AndroidKeyStore") with a KeyPairGeneratorSpec or KeyGenParameterSpec are kept
 * in memory under the spec's alias and read back as PrivateKeyEntry through KeyStore.getInstance("AndroidKeyStore").
 */
public final class AndroidKeyStoreProvider extends Provider {
    /**
     * Static because the JCA creates a new SPI instance for each getInstance. The map keeps
     * insertion order, so aliases enumerate in the order their pairs were made.
     */
    static final Map<String, KeyStore.PrivateKeyEntry> KEYS = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Package-private: only install() creates one.
     */
    AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore");
        // Keys of the form "Type.Algorithm" map to class names, which the JCA instantiates by
        // reflection. This is why the SPI classes are public with public no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.RSA.class.getName());
        put("KeyPairGenerator.EC", Generator.EC.class.getName());
    }

    /** Puts a new, empty key store in place of any earlier one. */
    public static void install() {
        // Keys from an earlier run would otherwise stay visible to the next one.
        KEYS.clear();
        // addProvider does nothing when a provider with the same name is already registered, so
        // the old one is removed first.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter param) {
            // Returns null for an unknown alias; the protection parameter is ignored, since
            // entries have no password.
            return KEYS.get(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            // Like the three lookups below, this answers null for an alias that has no entry.
            return KEYS.containsKey(alias) ? KEYS.get(alias).getPrivateKey() : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return KEYS.containsKey(alias) ? KEYS.get(alias).getCertificateChain() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return KEYS.containsKey(alias) ? KEYS.get(alias).getCertificate() : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // No creation time is kept, so any present alias reports the moment of the call.
            return KEYS.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Entries cannot be imported; only Generator writes to KEYS.
            throw new UnsupportedOperationException("keys are made by the key store's generators");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the key store's generators");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("keys are made by the key store's generators");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            // Removing an alias that is absent changes nothing.
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every stored entry is a private key entry.
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            // No certificate-only entries exist.
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Nothing is persisted; the map lives only as long as the process.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * Empty, so KeyStore.load(null), which a KeyStore needs before any other call, succeeds
         * and leaves the entries as they are.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** Makes a key pair of its algorithm and keeps it under the spec's alias. */
    public abstract static class Generator extends KeyPairGeneratorSpi {
        /**
         * The name passed to the JCA for the real key pair generator.
         */
        private final String mAlgorithm;
        /**
         * Null until a spec with an alias arrives; without one, pairs are returned but never
         * stored.
         */
        private String mAlias;
        /**
         * Zero until set; a value of zero or less keeps the real generator's default size.
         */
        private int mSize;

        Generator(String algorithm) {
            mAlgorithm = algorithm;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            // Sets only the size; any alias from an earlier spec stays.
            mSize = keysize;
        }

        @Override
        public void initialize(AlgorithmParameterSpec spec, SecureRandom random) {
            // Any other spec type leaves both the alias and the size as they were.
            if (spec instanceof KeyGenParameterSpec) {
                mAlias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
                mSize = ((KeyGenParameterSpec) spec).getKeySize();
            } else if (spec instanceof KeyPairGeneratorSpec) {
                mAlias = ((KeyPairGeneratorSpec) spec).getKeystoreAlias();
                mSize = ((KeyPairGeneratorSpec) spec).getKeySize();
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // Lookup runs in provider preference order, and install() adds this provider last,
                // so an earlier provider makes the actual pair.
                KeyPairGenerator generator = KeyPairGenerator.getInstance(mAlgorithm);
                // KeyGenParameterSpec reports -1 for a size that was never set, which this check
                // also skips.
                if (mSize > 0) {
                    generator.initialize(mSize);
                }
                KeyPair pair = generator.generateKeyPair();
                if (mAlias != null) {
                    // A second pair under the same alias replaces the first. The chain holds one
                    // Cert wrapping the new public key.
                    KEYS.put(mAlias, new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {new Cert(pair.getPublic())}));
                }
                return pair;
            } catch (java.security.GeneralSecurityException e) {
                // generateKeyPair cannot throw checked exceptions, so a missing algorithm surfaces
                // as an unchecked one.
                throw new IllegalStateException(e);
            }
        }

        /**
         * The public no-argument constructor is what the JCA calls for "KeyPairGenerator.RSA".
         */
        public static class RSA extends Generator {
            public RSA() {
                super("RSA");
            }
        }

        /**
         * Same as RSA, for "KeyPairGenerator.EC".
         */
        public static class EC extends Generator {
            public EC() {
                super("EC");
            }
        }
    }

    /** The self-signed certificate the key store gives a new key pair: it carries the public key. */
    static final class Cert extends Certificate {
        private final PublicKey mKey;

        Cert(PublicKey key) {
            // "X.509" is what getType reports.
            super("X.509");
            mKey = key;
        }

        @Override
        public byte[] getEncoded() {
            // This is the public key's encoding, not a certificate encoding.
            return mKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) throws java.security.SignatureException {
            // Both verify overloads always throw, since nothing was signed.
            throw new java.security.SignatureException("no signature is kept");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws java.security.SignatureException {
            verify(key);
        }

        @Override
        public String toString() {
            return "certificate of " + mKey.getAlgorithm() + " key";
        }

        @Override
        public PublicKey getPublicKey() {
            // What PrivateKeyEntry.getCertificate().getPublicKey() hands back: the generated
            // public key.
            return mKey;
        }
    }
}
