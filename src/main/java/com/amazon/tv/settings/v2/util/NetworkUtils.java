package com.amazon.tv.settings.v2.util;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Util class for network requests
 */
public final class NetworkUtils {

    /**
     * Utils.getSafeTag is not shown, so the tag text is whatever it returns for this name.
     */
    public static final String TAG = Utils.getSafeTag("NetworkUtils");
    private static final int MAX_RETRIES = 5;
    private static final int BACKOFF_CEILING_MILLIS = 20 * 1000;
    private static final int THROTTLED_BACKOFF_BASE_MILLIS = 6 * 1000;
    private static final int UNTHROTTLED_BACKOFF_BASE_MILLIS = 1000;
    private static final int CONNECTION_TIMEOUT_MILLIS = 60 * 1000;
    /**
     * Status codes treated as throttling: they are never thrown as Client4xxException and get the
     * longer throttled backoff before retrying.
     */
    public static final HashSet<Integer> THROTTLING_ERROR_CODES = new HashSet<>();
    static {
        THROTTLING_ERROR_CODES.add(408);
        THROTTLING_ERROR_CODES.add(429);
    }

    /**
     * Shared mapper that ignores unknown JSON properties, so extra fields in a response do not
     * fail deserialization.
     */
    public static final ObjectMapper mObjectMapper = new ObjectMapper();
    static {
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * This is a class to hold information about internal 4xx errors.
     */
    @AllArgsConstructor
    @Getter
    public static final class Client4xxException extends Exception {
        public final int httpStatusCode;
    }

    /**
     * This is a class to hold retryable exceptions.
     */
    public static final class RetryableException extends RuntimeException {
        public RetryableException(Exception e) {
            super(e);
        }
    }

    /**
     * This is a class to hold information about internal throttling errors.
     */
    @AllArgsConstructor
    @Getter
    public static final class ClientThrottledException extends Exception {
        public final int httpStatusCode;
    }

    /**
     * This is a class to hold information about internal 5xx errors.
     */
    @AllArgsConstructor
    @Getter
    public static final class Server5xxException extends Exception {
        public final int httpStatusCode;
    }

    /**
     * This method parses an body from a json response.
     * @param inputStream input stream retrieved from a network request
     * @return the string representing the json response from the inputStream, or an empty string if reading fails
     */
    public static String parseJsonResponse(InputStream inputStream) throws IOException {
        String returnString;

        // Lines are joined without their line breaks, which is harmless for JSON but changes any
        // multi-line text values. A read failure yields an empty string rather than an exception.
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            returnString = builder.toString();
        } catch (IOException e) {
            Log.e(TAG, "Error while reading network response.");
            returnString = "";
        }
        return returnString;
    }

    /**
     * This method executes a network request, retrying with backoff on failures.
     * @param requestURL the url to send the request to
     * @param requestMethod the request method that indicates what kind of HTTP request to be used.
     * @param optionalHeaders optional headers for the request to pass in as a map to be sent out in the request
     * @param optionalRequestBody optional body argument for POST or other request that has a body
     * @return the response from the server in string format, or "{}" if no successful response was received
     * @throws InterruptedException when the thread is interrupted while waiting to retry.
     * @throws ClientThrottledException when the last response had a throttling status code.
     * @throws Client4xxException when there is an issue with the request the user sent.
     * @throws Server5xxException when there is an issue with the server receiving the request.
     */
    public static String executeRequest(URL requestURL,
                                        String requestMethod,
                                        HashMap<String, String> optionalHeaders,
                                        String optionalRequestBody)
            throws InterruptedException, ClientThrottledException, Client4xxException, Server5xxException {

        // One attempt runs per loop pass, at most MAX_RETRIES in all. Only 200 and 202 end the
        // loop early, and a non-throttling 4xx throws at once. Any other status or an IOException
        // or RuntimeException triggers another attempt.
        HttpURLConnection urlConnection = null;
        int numRetries = 0;
        RetryableException retryableException = null;
        boolean requestSucceeded = false;
        int responseCode = -1;
        do {
            responseCode = -1;
            try {
                Log.i(TAG, "Executing network request " + requestMethod + " " + requestURL + " - attempt: " + numRetries);
                urlConnection = (HttpURLConnection) requestURL.openConnection();
                urlConnection.setRequestMethod(requestMethod);
                urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
                // optionalHeaders must be non-null despite the name; a null map throws a
                // NullPointerException here, which is caught and retried like a network error.
                for (Map.Entry<String, String> headerEntry : optionalHeaders.entrySet()) {
                    urlConnection.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
                }

                // The body must be written before connect() and getResponseCode(), because the
                // connection cannot accept output once the response has been read.
                if (optionalRequestBody != null) {
                    urlConnection.setDoOutput(true);
                    constructBody(urlConnection, optionalRequestBody);
                }

                Log.d(TAG, String.valueOf(urlConnection));

                urlConnection.connect();

                responseCode = urlConnection.getResponseCode();
                Log.d(TAG, "Received " + responseCode + " response code");

                requestSucceeded = responseCode == HttpURLConnection.HTTP_OK
                        || responseCode == HttpURLConnection.HTTP_ACCEPTED;
                if (requestSucceeded) {
                    return parseJsonResponse(urlConnection.getInputStream());
                } else if (!THROTTLING_ERROR_CODES.contains(responseCode) &&
                        responseCode >= 400 && responseCode < 500) {
                    Log.e(TAG, "Client 4xx error: " + responseCode);
                    throw new Client4xxException(responseCode);
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Retryable exception during network request execution:", e);
                retryableException = new RetryableException(e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            numRetries++;
            // retryableException is never reset, so once any attempt throws, every remaining
            // attempt is made even if a later one returns a non-success status.
            boolean willRetry = numRetries < MAX_RETRIES && (retryableException != null || !requestSucceeded);
            if (willRetry) {
                // Exponential backoff
                int randTime;
                // Throttled example: on retry 3, min(1000 << 2, 20000) / 2 = 2000, so the wait is
                // 6000 + 2000 + [0, 2000] ms, which is 8000 to 10000 ms.
                if (THROTTLING_ERROR_CODES.contains(responseCode)) {
                    int boundedJitterUpperBound = Math.min(
                            UNTHROTTLED_BACKOFF_BASE_MILLIS << (numRetries - 1),
                            BACKOFF_CEILING_MILLIS) / 2;
                    // Throttled requests wait at least half the backoff plus a random jitter on top of THROTTLED_BACKOFF_BASE_MILLIS.
                    randTime = new Random().nextInt(boundedJitterUpperBound + 1) +
                            boundedJitterUpperBound + THROTTLED_BACKOFF_BASE_MILLIS;
                } else {
                    // Unthrottled example: on retry 3, the wait is 6000 + [0, 4000) ms. The shift
                    // reaches at most 1000 << 3 = 8000 because MAX_RETRIES is 5, which is well
                    // below the ceiling.
                    randTime = new Random().nextInt(Math.min(
                            UNTHROTTLED_BACKOFF_BASE_MILLIS << (numRetries - 1),
                            BACKOFF_CEILING_MILLIS)) + THROTTLED_BACKOFF_BASE_MILLIS;
                }
                Log.i(TAG, "Retrying request after " + randTime + " milliseconds");
                Thread.sleep(randTime);
            }
        } while (numRetries < MAX_RETRIES && (retryableException != null || !requestSucceeded));

        // Only the status of the last attempt decides which exception is thrown. Exhausted retries
        // with an exception, 3xx or other status return "{}".
        if (THROTTLING_ERROR_CODES.contains(responseCode)) {
            Log.e(TAG, "Throttled request: " + responseCode);
            throw new ClientThrottledException(responseCode);
        } else if (responseCode >= 500 && responseCode < 600) {
            Log.e(TAG, "Server 5xx error: " + responseCode);
            throw new Server5xxException(responseCode);
        }

        return "{}";
    }

    /**
     * The output stream is not closed here; the caller's disconnect() releases the connection.
     */
    public static void constructBody(HttpURLConnection urlConnection, String optionalRequestBody) throws IOException {
        try {
            OutputStream os = urlConnection.getOutputStream();
            os.write(optionalRequestBody.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Error building post request body.", e);
            throw e;
        }
    }
}
