package com.amazon.tv.settings.v2.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * This is a wrapper for {@link HttpURLConnection}s to ensure
 * that the connection is closed properly and errors are consistently
 * handled. This also abstracts the reads/writes such that they are
 * not tied to a particular payload.
 *
 */
public abstract class HttpRequest {

    /**
     * Counts redirects already followed on this instance; after 5 redirects the request fails.
     */
    public int mNumRedirects = 0;

    /**
     * Establishes an {@link HttpURLConnection}, sends the payload,
     * and reads the response as an {@link InputStream}.
     * @param url The url to connect to.
     * @return An error status code.
     */
    public int makeRequest(final URL url) {
        return makeRequestOnce(url);
    }

    private int makeRequestOnce(final URL url) {
        HttpURLConnection connection = null;
        InputStream is = null;
        int returnCode = 1;
        try {
            connection = connect(url);
        } catch (IOException e) {
            Log.e("HttpRequest", "Failed to connect to server.", e);
            return 2;
        }

        try {
            try {
                sendOutput(connection);
            } catch (IOException e) {
                Log.e("HttpRequest", "failed to send output to the connection.", e);
                // This return and the other early ones inside this try still run the finally
                // block, so the connection is always disconnected.
                return 7;
            }

            int code;
            try {
                code = connection.getResponseCode();
                if (200 == code) {
                    is = connection.getInputStream();
                } else {
                    // Only 302 is followed; other 3xx codes are reported as 4.
                    if (302 != code) {
                        InputStream errorStream = null;
                        try {
                            errorStream = connection.getErrorStream();
                            if (errorStream != null) {
                                Log.e("HttpRequest", IOUtils.toString(errorStream));
                            }
                        } catch (IOException e) {
                            Log.e("HttpRequest", "Error logging error stream", e);
                        } finally {
                            closeStream(errorStream);
                        }

                        if (code >= 400 && code < 500) {
                            return 5;
                        }
                        return 4;
                    }

                    if (this.mNumRedirects >= 5) {
                        Log.e("HttpRequest", "Failed to connect, server redirect more than 5 times.");
                        return 6;
                    }

                    ++this.mNumRedirects;
                    // The Location header is used as given.
                    URL redirect = new URL(connection.getHeaderField("location"));
                    connection.disconnect();
                    // A redirect recurses into this class's makeRequest, not the retrying
                    // override.
                    return makeRequestOnce(redirect);
                }
            } catch (IOException e) {
                Log.e("HttpRequest", "Failed retrieving data from the request", e);
                return 3;
            }

            // processResponse runs only after a 200 response; any exception it throws becomes code
            // 8.
            this.processResponse(is);
        } catch (Exception e) {
            Log.e("HttpRequest", "Download failed", e);
            returnCode = 8;
        } finally {
            closeStream(is);
            connection.disconnect();
        }

        return returnCode;
    }

    public static void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e("HttpRequest", "Error closing stream", e);
            }
        }
    }

    /**
     * Establishes an {@link HttpURLConnection} which will be used to send the request
     * and read the response. This method should not close {@code connection} in any case.
     * @param url The url this connection is established to.
     * @return the connection to send the request of this class.
     * @throws IOException if an error occurs while communicating with the url provided.
     */
    public abstract HttpURLConnection connect(final URL url) throws IOException;

    /**
     * Sends the output stream of information to the server. This method does not need to
     * handle or close the connection.
     * @param connection The connection to the server.
     * @throws IOException If an error occurs while sending the output.
     */
    public abstract void sendOutput(final HttpURLConnection connection) throws IOException;

    /**
     * Process the response as an {@link InputStream}. This method does not need to handle the stream
     * or the connection.
     * @param is THe response represented by an {@link InputStream}.
     */
    public abstract void processResponse(InputStream is);
}
