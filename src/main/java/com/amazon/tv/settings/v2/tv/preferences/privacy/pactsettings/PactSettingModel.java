/*
 * Turns a consent DocumentSnapshot into an immutable record of the strings the settings screen
 * shows. getPactSettingFromDocumentSnapshot copies the document's id, title and short description.
 * It picks a status label by mapping the response status to either the accept or the reject
 * action, and it derives a metric name from the document name.
 * getResponseDisclosureLabelForDocumentAction does the label lookup and falls back to an empty
 * string, which PactSettingLayout later records as a counter metric.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy.pactsettings;

import android.util.Log;

import com.amazon.pact.model.common.DisplayableDocumentAction;
import com.amazon.pact.model.common.DisplayableDocumentActionType;
import com.amazon.pact.model.common.DocumentSnapshot;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.List;
import java.util.Locale;

/**
 * POJO to store Pact setting data.
 */
public final class PactSettingModel {
    public static final String TAG = Utils.getSafeTag(PactSettingModel.class.getSimpleName());

    /**
     * Key of PactSettingLayoutManager's action-id map, so two models with the same id are given
     * the same layout.
     */
    public final String pactSettingDocumentId;
    public final String pactSettingTitle;
    public final String pactSettingDescription;
    /**
     * Set to the empty string by the snapshot conversion when no label could be chosen.
     */
    public final String pactSettingConsentStatus;
    public final String pactSettingSanitizedMetricName;

    /**
     * Pact setting model.
     */
    public PactSettingModel(
            String pactSettingDocumentId,
            String pactSettingTitle,
            String pactSettingDescription,
            String pactSettingConsentStatus,
            String pactSettingSanitizedMetricName) {

        this.pactSettingDocumentId = pactSettingDocumentId;
        this.pactSettingTitle = pactSettingTitle;
        this.pactSettingDescription = pactSettingDescription;
        this.pactSettingConsentStatus = pactSettingConsentStatus;
        this.pactSettingSanitizedMetricName = pactSettingSanitizedMetricName;
    }

    /**
     * Convert DocumentSnapshot to PactSetting.
     */
    public static PactSettingModel getPactSettingFromDocumentSnapshot(DocumentSnapshot doc) {
        final String pactSettingDocId = doc.getDocumentId();
        final String pactSettingTitle = doc.getDisclosure().getTitle();
        final String pactSettingDescription = doc.getDisclosure().getShortDescription();
        final String pactSettingConsentStatus;
        // CUSTOMIZED counts as accepted and NONE counts as rejected, so a document with no
        // response yet shows the reject action's label.
        switch (doc.getResponseStatus()) {
            case CUSTOMIZED:
            case ACCEPTED:
                pactSettingConsentStatus =
                        getResponseDisclosureLabelForDocumentAction(doc, DisplayableDocumentActionType.ACCEPT);
                break;
            case NONE:
            case REJECTED:
                pactSettingConsentStatus =
                        getResponseDisclosureLabelForDocumentAction(doc, DisplayableDocumentActionType.REJECT);
                break;
            // Any other status is logged and leaves an empty label instead of failing the
            // conversion.
            default:
                final String errorLog = "Couldn't find status label for response: " + doc.getResponseStatus();
                Log.e(TAG, errorLog);
                pactSettingConsentStatus = "";
                break;
        }
        // The pact name is used as metric id
        final String pactSettingSanitizedMetricId = doc.getName().replaceAll(" ", "_").toLowerCase(Locale.US);


        // The metric name replaces only spaces with underscores and lowercases with Locale.US, so
        // the device language cannot change it; e.g. "Ad Personalization" becomes
        // "ad_personalization".
        return new PactSettingModel(pactSettingDocId, pactSettingTitle, pactSettingDescription, pactSettingConsentStatus,
                pactSettingSanitizedMetricId);
    }

    public static String getResponseDisclosureLabelForDocumentAction(DocumentSnapshot docSnapshot, DisplayableDocumentActionType actionType) {
        // Scans the disclosure's actions in order and returns the status label of the first one
        // whose action type equals the requested one. The raw cast gives the loop its element
        // type.
        for (DisplayableDocumentAction displayableDocumentAction : (List<DisplayableDocumentAction>) (List) docSnapshot.getDisclosure().getActions()) {
            if (((Object) displayableDocumentAction.getAction()).equals(actionType)) {
                return displayableDocumentAction.getStatusLabel();
            }
        }

        // Reached when no action matches, including when the action list is empty. The caller then
        // stores an empty status.
        final String warnLog = "Couldn't find disclosure label for action: " + actionType.toString();
        Log.w(TAG, warnLog);

        return "";
    }
}
