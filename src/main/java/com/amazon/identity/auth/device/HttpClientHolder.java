/*
 * One shared TLS socket factory wrapper, built when the class loads from the trust-store SSL
 * context.
 */
package com.amazon.identity.auth.device;

public final class HttpClientHolder {

    public static final TlsSocketFactoryWrapper httpClient 
        = new TlsSocketFactoryWrapper(TrustStoreSslContext.sslContext.getSocketFactory());
}
