package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class helps marshalling the user session info and previously stored
 * treatment assignments exchanged between the local file and TreatmentManager.
 */
public final class FileStorageJSONParser {

    /** Session info key identifier in persisted data */
    /*package*/ static final String SESSION_INFO = "session_info"; //$NON-NLS-1$

    /** Session id key identifier in persisted data */
    /*package*/ static final String SESSION_ID = "session_id"; //$NON-NLS-1$

    /** Marketplace id key identifier in persisted data */
    /*package*/ static final String MARKETPLACE_ID = "marketplace_id"; //$NON-NLS-1$

    /** Treatment assignments key identifier in persisted data */
    /*package*/ static final String TREATMENT_ASSIGNMENTS = "treatment_assignments"; //$NON-NLS-1$

    /** Weblab key identifier in persisted data */
    /*package*/ static final String WEBLAB = "weblab"; //$NON-NLS-1$

    /** Treatment key identifier in persisted data */
    /*package*/ static final String TREATMENT = "treatment"; //$NON-NLS-1$

    /** Version key identifier in persisted data */
    /*package*/ static final String VERSION = "version"; //$NON-NLS-1$

    /** Date modified key identifier in persisted data */
    /*package*/ static final String DATE_MODIFIED = "date_modified"; //$NON-NLS-1$

    /** Suggested expiration key identifier in persisted data */
    /*package*/ static final String SUGGESTED_EXPIRATION = "suggested_expiration"; //$NON-NLS-1$

    /** Can trigger key identifier in persisted data */
    /*package*/ static final String CAN_TRIGGER = "can_trigger"; //$NON-NLS-1$

    /** Is locked key identifier in persisted data */
    /*package*/ static final String IS_LOCKED = "is_locked"; //$NON-NLS-1$

    /** Keep date in cache key identifier in persisted data */
    /*package*/ static final String KEEP_DATE_IN_CACHE = "keep_in_cache_date_in_millis"; //$NON-NLS-1$

    /** App version in persisted data */
    /*package*/ static final String APP_VERSION = "app_version"; //$NON-NLS-1$

    /** JSONObject representing the persisted data */
    public final JSONObject mRoot;

    /**
     * Parses the given JSON text as the persisted data.
     *
     * @param jsonText the persisted JSON text
     * @throws JSONException if the text is not a valid JSON object
     */
    public FileStorageJSONParser(final String jsonText) throws JSONException {
        // Throws JSONException if the text is not a JSON object.
        mRoot = new JSONObject(jsonText);
    }

    /**
     * Creates a new empty JSONObject in which session info and treatment
     * assignments can be performed
     */
    public FileStorageJSONParser() {
        mRoot = new JSONObject();
    }

    /**
     * @return the treatmentAssignments a map of the previously loaded treatment assignments from the provided JSON, keyed by weblab
     * @throws JSONException
     */
    public final HashMap<String, TreatmentAssignment> getTreatmentAssignments() throws JSONException {
        // A missing array gives null, not an empty map, so callers must handle null. An empty
        // array gives an empty map.
        if (!mRoot.has(TREATMENT_ASSIGNMENTS)) {
            return null;
        }
        final HashMap<String, TreatmentAssignment> treatmentAssignments = new HashMap<String, TreatmentAssignment>();
        final JSONArray treatmentAssignmentsJson = mRoot.getJSONArray(TREATMENT_ASSIGNMENTS);
        for (int i = 0; i < treatmentAssignmentsJson.length(); i++) {
            final JSONObject treatmentAssignmentJson = treatmentAssignmentsJson.getJSONObject(i);
            // optLong gives 0 when the key is absent. Because of this, a stored value of exactly 0
            // is also treated as missing.
            long keepInCacheDateInMillis = treatmentAssignmentJson.optLong(KEEP_DATE_IN_CACHE);

            if (keepInCacheDateInMillis == 0) {
                // If there's no keep in cache date, the treatment assignment must have been
                // loaded for the first time, therefore the current date in millis is used
                // instead
                keepInCacheDateInMillis = System.currentTimeMillis();
            }

            // All fields other than the keep-in-cache date are required. Any missing one makes the
            // whole load fail with a JSONException.
            final String weblab = treatmentAssignmentJson.getString(WEBLAB);
            final TreatmentAssignment treatmentAssignment = new TreatmentAssignment(weblab,
                    treatmentAssignmentJson.getString(TREATMENT),
                    treatmentAssignmentJson.getString(VERSION),
                    treatmentAssignmentJson.getLong(DATE_MODIFIED),
                    treatmentAssignmentJson.getLong(SUGGESTED_EXPIRATION),
                    treatmentAssignmentJson.getBoolean(CAN_TRIGGER),
                    keepInCacheDateInMillis
                    );

            // The locked flag is set after construction because the constructor has no parameter
            // for it.
            treatmentAssignment.mLocked = treatmentAssignmentJson.getBoolean(IS_LOCKED);

            // A duplicate weblab in the array overwrites the earlier entry, so the last one wins.
            treatmentAssignments.put(weblab, treatmentAssignment);
        }

        return treatmentAssignments;
    }

    /**
     * Adds the previously provided session info into the predefined JSONObject
     *
     * @param sessionInfo is a SessionInfo object which contains a session id and marketplace id
     * @throws IllegalArgumentException - if the sessionInfo is null
     */
    public final void putSessionInfo(final SessionInfo sessionInfo) throws IllegalArgumentException, JSONException {
        if (sessionInfo == null) {
            throw new IllegalArgumentException("sessionInfo cannot be null");
        }
        final JSONObject sessionInfoJson = new JSONObject();
        sessionInfoJson.put(SESSION_ID, sessionInfo.mSessionId);
        sessionInfoJson.put(MARKETPLACE_ID, sessionInfo.mMarketplaceId);
        mRoot.put(SESSION_INFO, sessionInfoJson);
    }

    /**
     * Adds the previously provided list of treatment assignments into the predefined JSONObject
     *
     * @param treatmentAssignments is a collection of the currently provided treatment assignments
     * @throws IllegalArgumentException - if the treatmentAssignments is null or empty
     */
    public final void putTreatmentAssignments(final Collection<TreatmentAssignment> treatmentAssignments) throws IllegalArgumentException, JSONException {
        // An empty collection is rejected, so a backup with no assignments cannot be written.
        if (treatmentAssignments == null || treatmentAssignments.isEmpty()) {
            throw new IllegalArgumentException("treatmentAssignments cannot be null nor empty");
        }
        final JSONArray treatmentAssignmentsJson = new JSONArray();
        for (final TreatmentAssignment ta : treatmentAssignments) {
            final JSONObject taJson = new JSONObject();

            taJson.put(CAN_TRIGGER, ta.canTrigger());
            taJson.put(DATE_MODIFIED, ta.getDateModified());
            taJson.put(SUGGESTED_EXPIRATION, ta.getSuggestedExpiration());
            taJson.put(IS_LOCKED, ta.isLocked());
            taJson.put(TREATMENT, ta.getTreatment());
            taJson.put(VERSION, ta.getVersion());
            taJson.put(WEBLAB, ta.mWeblab);
            // Writes the keep-in-cache date that getTreatmentAssignments reads back. A value of 0
            // here is replaced by the load time on the next read.
            taJson.put(KEEP_DATE_IN_CACHE, ta.getKeepInCacheDateInMillis());

            treatmentAssignmentsJson.put(taJson);
        }
        mRoot.put(TREATMENT_ASSIGNMENTS, treatmentAssignmentsJson);
    }

    /**
     * @return a string representation of the JSON object that currently holds the session info and treatment assignments
     */
    @Override
    public final String toString() {
        return mRoot.toString();
    }
}
