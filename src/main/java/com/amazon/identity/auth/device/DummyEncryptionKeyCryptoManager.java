/*
 * Implements decode and encrypt by passing the input straight to BinaryEncoder, logging a trace
 * entry first, with no key given to either call.
 */
package com.amazon.identity.auth.device;

public final class DummyEncryptionKeyCryptoManager extends CipherHelper {
    public DummyEncryptionKeyCryptoManager() {
        super();
    }

    @Override
    public byte[] decode(java.lang.String encoded) {
        Logger.trace("DummyEncryptionKeyCryptoManager");
        return BinaryEncoder.decode(encoded);
    }

    @Override
    public String encrypt(byte[] data) {
        Logger.trace("DummyEncryptionKeyCryptoManager");
        return BinaryEncoder.encode(data);
    }
}
