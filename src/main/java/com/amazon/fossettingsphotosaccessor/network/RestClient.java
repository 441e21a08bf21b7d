/*
 * Sends authenticated JSON requests over HttpURLConnection and returns the parsed JSON reply.
 * executeRequest builds each attempt with token, app-id and gzip headers, optionally writes a body
 * through constructBody, and on HTTP 200 decodes the stream with parseJsonResponse. Other
 * responses and connection failures are retried with randomized exponential backoff when the
 * status is in COMPOSITE_RETRYABLE_STATUS_CODES or an exception was caught. The static block fills
 * both status sets at class load, before any request can consult them.
 */
package com.amazon.fossettingsphotosaccessor.network;

import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.amazon.fossettingsphotosaccessor.auth.MAPInfoProvider;
import com.amazon.fossettingsphotosaccessor.exceptions.CloudDriveException;
import com.amazon.fossettingsphotosaccessor.exceptions.TerminalException;
import com.amazon.fossettingsphotosaccessor.metrics.ComponentMetrics;
import com.amazon.fossettingsphotosaccessor.metrics.SimpleMinervaMetrics;
import com.amazon.fossettingsphotosaccessor.metrics.interfaces.MetricRecordingType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/** A service for making authenticated REST calls via REST verbs. */
public final class RestClient {
    private static final String TAG = "RestClient";

    /**
     * Raw set of boxed Integer codes; contains(int) autoboxes the response code, so the lookups in
     * executeRequest match these entries.
     */
    public static final HashSet THROTTLING_ERROR_CODES = new HashSet();
    /**
     * Union of the throttling codes and the server-error codes 500, 502, 503 and 504, assigned
     * once in the static block.
     */
    public static final HashSet COMPOSITE_RETRYABLE_STATUS_CODES;
    public final MAPInfoProvider mapInfoProvider;
    public final ComponentMetrics componentMetrics;

    /**
     * Metrics go through a ComponentMetrics wrapper built here, and executeRequest reaches them
     * through its metrics field.
     */
    public RestClient(MAPInfoProvider mapInfoProvider, SimpleMinervaMetrics mMetrics) {
        this.mapInfoProvider = mapInfoProvider;
        this.componentMetrics = new ComponentMetrics(mMetrics);
    }

    /**
     * Must run before the connection is opened or the response is read, because output can only be
     * enabled and written before the request is sent.
     */
    public static void constructBody(HttpURLConnection httpConnection, JSONObject body) throws IOException {
        try {
            // Enabling output is required before getOutputStream; HttpURLConnection rejects writes
            // otherwise.
            httpConnection.setDoOutput(true);
            byte[] postData = body.toString().getBytes(StandardCharsets.UTF_8);
            httpConnection.getOutputStream().write(postData);
        } catch (IOException e) {
            Log.e(TAG, "Error building post request body.", e);
            throw e;
        }
    }

    /**
     * Never returns null: a null stream, an empty body, an I/O error or malformed JSON each yield
     * an empty JSONObject after logging.
     */
    public static JSONObject parseJsonResponse(InputStream inputStream, boolean isGZipResponse) {
        if (inputStream != null) {
            InputStreamReader in = null;
            BufferedReader reader = null;

            try {
                if (isGZipResponse) {
                    // The gzip wrapper replaces the variable, so the final close in the finally
                    // block closes the wrapper as well as the raw stream.
                    inputStream = new GZIPInputStream(inputStream);
                }
                in = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                reader = new BufferedReader(in);

                StringBuilder jsonBuilder = new StringBuilder();
                String readLine;
                while ((readLine = reader.readLine()) != null) {
                    // readLine strips line terminators, so a newline is re-appended; JSON treats
                    // it as whitespace.
                    jsonBuilder.append(readLine).append("\n");
                }

                // A body of zero characters becomes an empty object instead of a JSONException.
                return (jsonBuilder.length() > 0)
                        ? new JSONObject(jsonBuilder.toString())
                        : new JSONObject();
            } catch (IOException e) {
                Log.e(TAG, "An IOException occurred with the HTTP request.", e);
                return new JSONObject();
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing JSON response.", e);
                return new JSONObject();
            } finally { // Cleanup streams
                // Closes from the outermost reader inward, and each close has its own catch, so
                // one failure does not skip the others.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException while closing BufferedReader.", e);
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException while closing InputStreamReader.", e);
                    }
                }
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException while closing HTTP InputStream.", e);
                }
            }
        } else {
            Log.e(TAG, "HTTP response entity was null.");
            return new JSONObject();
        }
    }

    /**
     * Makes at most four attempts: the retry check allows another try while callAttempts is 1, 2
     * or 3. It returns only on HTTP 200; otherwise it throws once retries stop.
     */
    public final JSONObject executeRequest(String operation, String url, String httpVerb, JSONObject body) throws TerminalException, InterruptedException {

        int callAttempts = 0;
        boolean hasRetriesRemaining;
        int responseCode = -1;
        TerminalException terminalException = null;
        String responseMessage = null;
        do {
            HttpURLConnection httpConnection = null;
            // Reset on each attempt so that a thrown exception leaves -1, which the retry check
            // and the final throw rely on.
            responseCode = -1;
            try {
                // create the connection
                long startTime = SystemClock.elapsedRealtime();
                httpConnection = (HttpURLConnection) new URL(url).openConnection();
                httpConnection.setRequestMethod(httpVerb);

                // headers
                httpConnection.setRequestProperty("Content-Type", "application/json");
                httpConnection.setRequestProperty("Accept", "application/json");

                // The token is fetched again on every attempt, and this call may block the calling
                // thread.
                httpConnection.setRequestProperty("x-amz-access-token", mapInfoProvider.getAccessTokenBlocking());
                String CLOUD_DRIVE_APP_ID = "YOUR_CLOUD_DRIVE_APP_ID";
                httpConnection.setRequestProperty("x-amz-clouddrive-appid", Base64.encodeToString(CLOUD_DRIVE_APP_ID.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING | Base64.NO_WRAP));
                httpConnection.setRequestProperty("User-Agent", "FOSSettingsPhotosAccessor");

                // Gzip is requested unless the header is already set; the reply is decoded based
                // on the Content-Encoding the server sends back.
                if (httpConnection.getRequestProperty("Accept-Encoding") == null) {
                    httpConnection.setRequestProperty("Accept-Encoding", "gzip");
                }

                // Only the connect timeout is set here, at 60 000 ms.
                int DEFAULT_TIMEOUT_MILLISECONDS = 60 * 1000;
                httpConnection.setConnectTimeout(DEFAULT_TIMEOUT_MILLISECONDS);

                // Only requests with a JSON body enable output; a null body sends headers alone.
                if (body != null) {
                    constructBody(httpConnection, body);
                }

                httpConnection.connect();
                responseCode = httpConnection.getResponseCode();
                responseMessage = httpConnection.getResponseMessage();
                Log.d(TAG, String.format("Response code: %s, operation: %s, response message: %s",
                        responseCode, operation, responseMessage));
                // Only 200 counts as success; every other status, including other 2xx codes, is
                // recorded as an error and goes on to the retry check.
                if (responseCode == 200) {  //HTTP Request successful
                    componentMetrics.metrics.recordSimpleEvent(() -> operation + "Success", new MetricRecordingType[0]);
                    componentMetrics.metrics.recordSimpleDuration(() -> operation + "Time", SystemClock.elapsedRealtime() - startTime);
                    // The duration is measured from before the connection is opened until the
                    // response code arrives, so it does not include reading the body.
                    JSONObject response = parseJsonResponse(httpConnection.getInputStream(),
                            "gzip".equalsIgnoreCase(httpConnection.getContentEncoding()));
                    return response;
                } else {
                    // The code and message are kept for the final CloudDriveException if no later
                    // attempt succeeds.
                    componentMetrics.metrics.recordSimpleEvent(() -> operation + "Error", new MetricRecordingType[0]);
                }
            } catch (IOException | RuntimeException e) {
                // Runtime errors are wrapped too, so they also count as retryable failures.
                terminalException = new TerminalException(e);
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }

            // Determine if a retry is warranted.
            callAttempts++;
            // For example, after the third failed attempt callAttempts is 3, so one more try is
            // allowed; after the fourth it is 4 and the loop ends.
            hasRetriesRemaining
                    = (callAttempts <= 3)
                    && (COMPOSITE_RETRYABLE_STATUS_CODES.contains(responseCode) || terminalException != null);
            if (hasRetriesRemaining) {
                int baseWaitTimeInMilliseconds = 1000;
                int maxWaitTimeInMilliseconds = 20000;
                // The base wait doubles with each attempt: 1000, 2000 and then 4000 ms for
                // attempts one to three, capped at 20000.
                int waitTimeInMilliseconds = Math.min(baseWaitTimeInMilliseconds * (1 << (callAttempts - 1)), maxWaitTimeInMilliseconds);
                if (THROTTLING_ERROR_CODES.contains(responseCode)) {
                    // Throttled responses (408, 429) wait between half and all of the base, for
                    // example 1000 + nextInt(1001) gives 1000 to 2000 ms when the base is 2000.
                    waitTimeInMilliseconds = waitTimeInMilliseconds / 2 + new Random().nextInt(waitTimeInMilliseconds / 2 + 1);
                } else {
                    // Other failures use full jitter from 0 to base minus one; the base is at
                    // least 1000, so nextInt always gets a positive bound.
                    waitTimeInMilliseconds = new Random().nextInt(waitTimeInMilliseconds);
                }
                Thread.sleep(waitTimeInMilliseconds);
            }
        } while (hasRetriesRemaining);

        // When the last attempt received a status code, that code and its message take precedence
        // over any earlier exception.
        if(responseCode != -1 ) {
            throw new CloudDriveException(responseCode,responseMessage);
        }

        // Otherwise the exception that was caught is rethrown; the bare TerminalException below
        // covers the case where neither exists.
        if( (terminalException != null ) ){
            throw terminalException;
        }
        throw new TerminalException();
    }

    static {
        THROTTLING_ERROR_CODES.add(408);
        THROTTLING_ERROR_CODES.add(429);

        // A local set, used only to build the composite set.
        final HashSet INTERNAL_SERVER_ERROR_CODES = new HashSet();
        INTERNAL_SERVER_ERROR_CODES.add(500);
        INTERNAL_SERVER_ERROR_CODES.add(502);
        INTERNAL_SERVER_ERROR_CODES.add(503);
        INTERNAL_SERVER_ERROR_CODES.add(504);

        // Both status sets are filled here at class initialization, before executeRequest can read
        // them.
        COMPOSITE_RETRYABLE_STATUS_CODES = new HashSet();
        COMPOSITE_RETRYABLE_STATUS_CODES.addAll(THROTTLING_ERROR_CODES);
        COMPOSITE_RETRYABLE_STATUS_CODES.addAll(INTERNAL_SERVER_ERROR_CODES);
    }
}
