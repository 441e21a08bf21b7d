/*
 * Checks that a URL opens as an HTTPS connection and, if so, returns a RetryableURLConnection
 * built from the same URL, retry policy, callback and Android context. Plain HTTP is logged as an
 * error and rejected, and any other scheme is rejected without logging.
 */
package com.amazon.identity.auth.device.framework;

import android.content.Context;

import com.amazon.identity.auth.device.ActorCallback;
import com.amazon.identity.auth.device.ConnectionFactory;
import com.amazon.identity.auth.device.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public final class RetryableConnectionFactory
{
    /**
     * Opens a retrying connection to the given url. Only HTTPS URLs are accepted.
     */
    public static RetryableURLConnection open(final URL url, final RetryLogic retryLogic, final ActorCallback actorCallback, Context context) throws IOException
    {
        // This connection only decides which branch runs. It is not handed to the wrapper, which
        // is constructed again from the url.
        final URLConnection connection = ConnectionFactory.openConnection(url);
        // HttpsURLConnection is a subclass of HttpURLConnection, so this test must come before the
        // HTTP one or HTTPS URLs would fall into the rejection branch.
        if (connection instanceof HttpsURLConnection) {
            return new RetryableURLConnection(url, retryLogic, actorCallback, context);
        } else if (connection instanceof HttpURLConnection) {
            Logger.error("RetryableURLConnection",
                    "RetryableURLConnection no longer supports HTTP URLs, switch to HTTPS.",
                    "OpenConnection:Failed");
            throw new IllegalArgumentException("Must Use Https Url");
        } else {
            throw new IllegalArgumentException("Url must be an Https Url");
        }
    }
}
