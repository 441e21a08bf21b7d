package com.amazon.identity.auth.device.framework;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * An opened (not yet connected) connection to a URL.
 */
public class HttpConnection {
    public final URL url;
    public final URLConnection connection;

    public HttpConnection(URL url) throws IOException {
        this.url = url;
        this.connection = url.openConnection();
    }
}
