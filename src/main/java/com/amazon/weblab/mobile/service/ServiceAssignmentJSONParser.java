package com.amazon.weblab.mobile.service;

import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses service assignments, also logging invalid weblabs.
 */
final class ServiceAssignmentJSONParser {
    /**
     * Parses a JSON string to get the associated weblabs.
     *
     * @param aAssignmentsData The JSON to parse.
     * @return empty map when aAssignmentsData is null, otherwise the parsed weblabs.
     * @throws IOException When the content of the JSON is bad.
     */
    static Map<String, ServiceAssignment> parse(final String aAssignmentsData) throws IOException {
        Map<String, ServiceAssignment> weblabs = null;

        // Its possible for there to be no data for a device. Null check.
        if (aAssignmentsData == null) {
            // Null input gives the immutable shared empty map, so callers must not add to it.
            weblabs = Collections.emptyMap();
        } else {
            try {
                weblabs = new HashMap<>();

                // Any JSON error below, including a missing InvalidWeblabs or Assignments object,
                // is rethrown as IOException. No partial map is returned.
                JSONObject weblabData = new JSONObject(aAssignmentsData);

                // If there are bad weblabs that are returned on an update log them.
                JSONObject weblabStatuses = weblabData.getJSONObject("InvalidWeblabs");
                for (Iterator<String> weblabStatusIterator = weblabStatuses.keys(); weblabStatusIterator.hasNext(); ) {
                    String weblabName = weblabStatusIterator.next();
                    String errorReason = weblabStatuses.getString(weblabName);
                    // Invalid weblabs get a null treatment and version and cannot trigger. A later
                    // entry with the same name under Assignments replaces this one.
                    weblabs.put(weblabName, new ServiceAssignment(weblabName, null, null, false));
                    Log.e("MWAC", "[ERROR] Invalid weblab detected: " + weblabName + " - " + errorReason);
                }

                JSONObject assignmentJsons = weblabData.getJSONObject("Assignments");
                // Iterate over each weblab name
                for (Iterator<String> assignmentIterator = assignmentJsons.keys(); assignmentIterator.hasNext(); ) {
                    String weblabName = assignmentIterator.next();
                    JSONObject assignmentJson = assignmentJsons.getJSONObject(weblabName);

                    String allocationVersion = null;
                    // Absent and JSON null both give a Java null. Other values are kept as text,
                    // so the number 3 becomes "3".
                    if (assignmentJson.has("AllocationVersion") && !assignmentJson.isNull("AllocationVersion")) {
                        allocationVersion = assignmentJson.get("AllocationVersion").toString();
                    }

                    String treatment = null;
                    if (assignmentJson.has("Treatment") && !assignmentJson.isNull("Treatment")) {
                        treatment = assignmentJson.get("Treatment").toString();
                    }

                    // MayTrigger is required. If it is missing or not a boolean, the whole parse
                    // fails.
                    boolean mayTrigger = assignmentJson.getBoolean("MayTrigger");

                    ServiceAssignment assignment = new ServiceAssignment(weblabName, treatment, allocationVersion, mayTrigger);
                    weblabs.put(weblabName, assignment);
                }
            } catch (JSONException e) {
                throw new IOException("Error parsing JSON.", e);
            }
        }
        return weblabs;
    }
}
