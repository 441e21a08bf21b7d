/*
 * Narrows HttpConnection to HTTPS and exposes the same inherited connection already cast to
 * HttpsURLConnection.
 */
package com.amazon.identity.auth.device.framework;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class SecureHttpConnection extends HttpConnection {
    public final HttpsURLConnection httpsConnection;

    public SecureHttpConnection(final URL url) throws IOException {
        super(url);
        // Construction fails if the inherited connection is not HTTPS, so httpsConnection is never
        // left unset.
        if (!(this.connection instanceof HttpsURLConnection)) {
            throw new IllegalArgumentException("url must be https");
        }
        this.httpsConnection = (HttpsURLConnection)this.connection;
    }
}
