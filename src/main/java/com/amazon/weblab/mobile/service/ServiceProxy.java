/*
 * Builds JSON requests for the weblab service, posts them over HTTP, and turns the answers into
 * treatment assignments or a trigger result. Both public calls start from baseRequest, which fills
 * in the session, the customer and a client description; each then adds its own fields and sends
 * the request through post. post looks up the base URL in a global setting on every call, sends
 * the body as UTF-8 JSON, and either maps a bad HTTP status to an exception or returns the
 * response text.
 */
package com.amazon.weblab.mobile.service;

import android.content.Context;
import android.provider.Settings;

import com.amazon.weblab.mobile.metrics.ApplicationContextHolder;
import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the weblab service over HTTP. The service URL is read from a global setting:
 * {@link #SETTING_SERVICE_URL} for the production endpoint (1) and {@link #SETTING_PILOT_SERVICE_URL}
 * for the pilot endpoint (2). Treatments are fetched with a POST to {@code <url>/assignments},
 * triggers recorded with a POST to {@code <url>/trigger}.
 */
public final class ServiceProxy implements IServiceProxy {
    public static final String SETTING_SERVICE_URL = "weblab_service_url";
    public static final String SETTING_PILOT_SERVICE_URL = "weblab_pilot_service_url";
    /**
     * Used for both the connect timeout and the read timeout, each counted separately, so one call
     * can wait longer than 10 seconds in total.
     */
    public static final int TIMEOUT_MILLIS = 10000;

    public final ITriggerRequestListener mListener;
    public final MobileWeblabClientAttributes mAttributes;
    public final MobileWeblabRuntimeConfiguration mConfiguration;

    public ServiceProxy(final ITriggerRequestListener listener, final MobileWeblabClientAttributes attributes,
            final MobileWeblabRuntimeConfiguration configuration) {
        // The listener is not checked and may be null; both calls need the attributes and the
        // configuration.
        if (attributes == null) {
            throw new IllegalArgumentException("attributes can't be null");
        }
        if (configuration == null) {
            throw new IllegalArgumentException("configuration can't be null");
        }
        mListener = listener;
        mAttributes = attributes;
        mConfiguration = configuration;
    }

    @Override
    public MobileWeblabGetTreatmentAssignmentResponse getTreatmentAssignments(final SessionInfo sessionInfo,
            final CustomerInfo customerInfo, final Collection<String> weblabs) throws MobileWeblabException {
        final JSONObject request = baseRequest(sessionInfo, customerInfo);
        try {
            request.put("Weblabs", new JSONArray(weblabs));
        } catch (JSONException e) {
            throw new MobileWeblabException(e);
        }
        final Map<String, ServiceAssignment> assignments;
        try {
            // post throws MobileWeblabException for network and status failures, so the
            // IOException caught here comes from parsing the response text.
            assignments = ServiceAssignmentJSONParser.parse(post("/assignments", request));
        } catch (IOException e) {
            throw new MobileWeblabException("Bad response from the weblab service", e);
        }
        // All entries share one timestamp: with now = 1000 and a time to live of 3600000 ms, each
        // entry gets date modified 1000, suggested expiration 3601000 and keep-in-cache date 1000.
        final long now = System.currentTimeMillis();
        final Map<String, TreatmentAssignment> treatments = new HashMap<>();
        for (ServiceAssignment assignment : assignments.values()) {
            // Invalid weblabs come back without a treatment; they keep what the cache holds.
            if (assignment.mTreatment == null) {
                continue;
            }
            // An empty treatment string passes the null check but makes the TreatmentAssignment
            // constructor throw IllegalArgumentException, which is not wrapped here.
            treatments.put(assignment.mWeblab, new TreatmentAssignment(assignment.mWeblab, assignment.mTreatment,
                    assignment.mAllocationVersion, now, now + mConfiguration.mTtl.durationInMillis,
                    assignment.mMayTrigger, now));
        }
        return new MobileWeblabGetTreatmentAssignmentResponse(treatments);
    }

    @Override
    public MobileWeblabTriggerResult recordTrigger(final CustomerInfo customerInfo, final SessionInfo sessionInfo,
            final TreatmentAssignment treatmentAssignment) throws MobileWeblabException {
        final JSONObject request = baseRequest(sessionInfo, customerInfo);
        try {
            request.put("Weblab", treatmentAssignment.mWeblab);
            request.put("Treatment", treatmentAssignment.getTreatment());
            request.put("AllocationVersion", treatmentAssignment.getVersion());
        } catch (JSONException e) {
            throw new MobileWeblabException(e);
        }
        // The response body is not used; reaching the next line means the service answered 200, so
        // the result is SUCCESS.
        post("/trigger", request);
        return MobileWeblabTriggerResult.SUCCESS;
    }

    public JSONObject baseRequest(final SessionInfo sessionInfo, final CustomerInfo customerInfo)
            throws MobileWeblabException {
        try {
            final JSONObject client = new JSONObject();
            client.put("Identifier", mAttributes.mIdentifier);
            client.put("AppName", mAttributes.mAppName);
            client.put("AppVersion", mAttributes.mAppVersion);
            client.put("OsName", mAttributes.mOsName);
            client.put("OsVersion", mAttributes.mOsVersion);
            // mWeblabDomain counts from 1, so the value 1 selects values()[0]; the string sent is
            // that constant's domainValue.
            client.put("Domain", MobileWeblabDomain.values()[mAttributes.mWeblabDomain - 1].domainValue);
            client.put("Attributes", new JSONObject(mAttributes.mClientAttr));
            final JSONObject request = new JSONObject();
            request.put("SessionId", sessionInfo.mSessionId);
            request.put("MarketplaceId", sessionInfo.mMarketplaceId);
            // An unregistered device has no directed id, so the key is left out rather than sent
            // empty; customerInfo and sessionInfo themselves must not be null.
            if (customerInfo.mDirectedId != null) {
                request.put("DirectedId", customerInfo.mDirectedId);
            }
            request.put("Client", client);
            return request;
        } catch (JSONException e) {
            throw new MobileWeblabException(e);
        }
    }

    /** The service URL of the configured endpoint, from its global setting. */
    public String getServiceUrl() throws MobileWeblabException {
        final Context context = ApplicationContextHolder.getApplicationContext();
        // Only endpoint 2 reads the pilot setting; 1 or any other value reads the production one.
        final String setting = mConfiguration.mEndpoint == 2 ? SETTING_PILOT_SERVICE_URL : SETTING_SERVICE_URL;
        final String url = Settings.Global.getString(context.getContentResolver(), setting);
        // A missing or empty setting fails before any connection is opened.
        if (url == null || url.isEmpty()) {
            throw new MobileWeblabException("No weblab service URL set in " + setting);
        }
        return url;
    }

    public String post(final String path, final JSONObject body) throws MobileWeblabException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getServiceUrl() + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The body must be fully written and the stream closed before getResponseCode reads
            // the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            final int status = connection.getResponseCode();
            // Order matters here: 429 and 503 are checked first so they count as throttling rather
            // than as server errors. After that, a 502 falls to the server-error branch, and a 204
            // or 404 falls to the generic refusal.
            if (status == 429 || status == 503) {
                throw new ThrottledServiceCallException("Weblab service throttled the call: HTTP " + status);
            }
            if (status >= 500) {
                throw new InternalServerErrorException("Weblab service failed: HTTP " + status);
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new MobileWeblabException("Weblab service refused the call: HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                int read;
                // Copies the body in 4096-byte chunks until the end of the stream, then decodes
                // the whole buffer as UTF-8, so multibyte characters split across chunks are kept
                // intact.
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                return bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            throw new MobileWeblabException("Could not reach the weblab service", e);
        } finally {
            // connection is still null when getServiceUrl or opening the URL failed; otherwise it
            // is released whether the call succeeded or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
