/*
 * Tracks a software update requested through Alexa and reports the outcome back as an Alexa event.
 * An initiate request clears the stored states, reads the active OS and App updates from the OTA
 * controller and records each package's state; later OTA broadcasts update one package at a time.
 * Both paths go through handleUpdateStateChange, which merges the new states into
 * SoftwareUpdatePersistenceHelper and then, from the whole stored map, decides whether to start
 * installation and whether every package has reached an end state. Each report is paired with
 * clearing the store, so the next request starts empty. JobIntentService runs the work items one
 * after another, and onCreate must set up both helpers before any of them.
 */
package com.amazon.tv.settings.v2.alexa;

import amazon.speech.simclient.event.EventMetadata;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.media3.ui.EventPayloadObjectMapper;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAUnavailableException;
import com.amazon.dcp.ota.Update;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;
import com.amazon.tv.settings.v2.alexa.model.InitiateSoftwareUpdateReportEvent;
import com.amazon.tv.settings.v2.tv.device.OTAControllerWrapper;
import com.amazon.tv.settings.v2.tv.device.details.OtaHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoftwareUpdateHandlerService extends JobIntentService {

    public static final String TAG = Utils.getSafeTag("SoftwareUpdateHandlerService");

    /**
     * States in which a package's download is finished; every stored package must be in one of
     * these before installation starts.
     */
    public static final List<UpdateState> STATES_READY_TO_INSTALL =
            Arrays.asList(UpdateState.Downloaded, UpdateState.Complete);

    /**
     * End states: once every stored package is in one of these, the outcome is reported and the
     * store is cleared.
     */
    public static final List<UpdateState> STATES_READY_TO_REPORT_EVENT =
            Arrays.asList(UpdateState.Installed, UpdateState.Failed, UpdateState.Deduped);

    /**
     * The subset of end states that turns the reported outcome into FAILED; a single such package
     * is enough.
     */
    public static final List<UpdateState> STATES_INSTALL_FAILED =
            Arrays.asList(UpdateState.Failed, UpdateState.Deduped);

    /**
     * Set in onCreate; the states it holds live in SharedPreferences, so they persist across work
     * items and across service instances.
     */
    public SoftwareUpdatePersistenceHelper mPersistenceHelper;

    /**
     * Set in onCreate and closed in onDestroy; it is also closed after each install attempt in
     * handleUpdateStateChange.
     */
    public OTAControllerWrapper mOTAControllerWrapper;

    /**
     * Asks the OTA controller for active OS and App updates; returns null rather than an empty
     * list when the controller is unavailable, and every caller treats null as a failure to
     * report.
     */
    public final List<UpdateManifest> getActiveManifests() {
        List<UpdateManifest> manifestList = new ArrayList<>();
        try {
            manifestList =
                    mOTAControllerWrapper.mOTAController.getActiveUpdates(
                            new UpdateType[] {UpdateType.OS, UpdateType.App});
        } catch (OTAUnavailableException e) {
            SLog.e(TAG, "OTA Unavailable exception", e);
            return null;
        }
        return manifestList;
    }

    /**
     * Merges the given package states into the store, then judges the whole stored map, not just
     * the new entries. Example: stored {a=Downloaded} plus a broadcast b=Complete gives
     * {a=Downloaded, b=Complete}, which passes the install check; later a=Installed and b=Failed
     * pass the report check and yield FAILED. An empty map passes both checks, because the loops
     * find nothing to reject.
     */
    public final void handleUpdateStateChange(final HashMap<String, UpdateState> updateState) {
        SharedPreferences.Editor editor = mPersistenceHelper.mSharedPreferences.edit();
        for (Map.Entry<String, UpdateState> item : updateState.entrySet()) {
            editor.putString(item.getKey(), item.getValue().toString());
        }
        // commit is synchronous, so the merged states are written before installation or reporting
        // acts on them.
        editor.commit();

        HashMap<String, UpdateState> softwareUpdateStatus =
                mPersistenceHelper.getSoftwareUpdateStatus();
        boolean isReadyToInstall = true;
        for (Map.Entry<String, UpdateState> item : softwareUpdateStatus.entrySet()) {
            if (!STATES_READY_TO_INSTALL.contains(item.getValue())) {
                isReadyToInstall = false;
                break;
            }
        }

        // OS updates are installed through the controller whenever any is active; otherwise the
        // app-update activity is started with all active manifests. A failure at any step reports
        // FAILED and clears the store.
        if (isReadyToInstall) {
            List<UpdateManifest> activeManifests = getActiveManifests();
            if (activeManifests == null) {
                sendReportEvent(InitiateSoftwareUpdateReportEvent.State.FAILED);
                mPersistenceHelper.removeAll();
            } else if (OtaHelper.isOsUpdateAvailable(activeManifests)) {

                SLog.i(TAG, "Triggering System OTA installation.");
                try {
                    mOTAControllerWrapper.mOTAController.startInstallAllUpdates();
                } catch (OTAUnavailableException e) {
                    SLog.e(TAG, "OTAUnavailableException while triggering update", e);
                    sendReportEvent(InitiateSoftwareUpdateReportEvent.State.FAILED);
                    mPersistenceHelper.removeAll();
                }
            } else {
                SLog.i(TAG, "Triggering App OTA installation.");
                try {
                    Context context = getApplicationContext();
                    Log.i(OtaHelper.TAG, "Triggering App OTA installation.");
                    Intent installIntent =
                            new Intent("com.amazon.tv.forcedotaupdater.v2.action.INSTALL_APP_UPDATES");
                    // The manifests are copied into an ArrayList because this extra requires that
                    // type.
                    installIntent.putParcelableArrayListExtra("Key_Installable_Updates",
                            new ArrayList<>(activeManifests));
                    // Needed because the activity is started from a service context, which has no
                    // task of its own.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(installIntent);
                } catch (ActivityNotFoundException e) {
                    SLog.e(TAG, "ActivityNotFoundException while triggering app update", e);
                    sendReportEvent(InitiateSoftwareUpdateReportEvent.State.FAILED);
                    mPersistenceHelper.removeAll();
                }
            }
            // Runs after every install attempt, whether it succeeded or failed.
            mOTAControllerWrapper.mOTAController.close();
        }

        // Reporting waits until every stored package has reached an end state.
        boolean isReadyToReportEvent = true;
        for (Map.Entry<String, UpdateState> item : softwareUpdateStatus.entrySet()) {
            if (!STATES_READY_TO_REPORT_EVENT.contains(item.getValue())) {
                isReadyToReportEvent = false;
                break;
            }
        }

        if (isReadyToReportEvent) {
            softwareUpdateStatus = mPersistenceHelper.getSoftwareUpdateStatus();
            InitiateSoftwareUpdateReportEvent.State state =
                    InitiateSoftwareUpdateReportEvent.State.COMPLETED;
            for (Map.Entry<String, UpdateState> item : softwareUpdateStatus.entrySet()) {
                if (STATES_INSTALL_FAILED.contains(item.getValue())) {
                    state = InitiateSoftwareUpdateReportEvent.State.FAILED;
                    break;
                }
            }
            SLog.i(
                    TAG,
                    "Sending report event to alexa with software update result: " + state.toString());
            sendReportEvent(state);
            mPersistenceHelper.removeAll();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        mPersistenceHelper = new SoftwareUpdatePersistenceHelper(context);
        OTAController otaController = new OTAController(context);
        mOTAControllerWrapper = new OTAControllerWrapper(otaController);
    }

    @Override
    public void onDestroy() {
        mOTAControllerWrapper.mOTAController.close();
        super.onDestroy();
    }

    @Override
    public final void onHandleWork(@NonNull Intent intent) {

        // Only broadcasts that arrive after an initiate request has stored states are tracked; if
        // that request found no updates, the store stays empty and these broadcasts are ignored
        // too.
        if ("com.amazon.dcp.ota.action.OTA_BROADCAST".equals(intent.getAction())
                && mPersistenceHelper.getSoftwareUpdateStatus().isEmpty()) {
            // ignore OTA broadcasts while no software update states are stored
            return;
        }

        if ("com.amazon.speech.SoftwareUpdate_InitiateSoftwareUpdate".equals(
                intent.getAction())) {
            // fetch all active software updates
            SLog.i(TAG, "Check active updates before initiating");
            // Clears any earlier request's states so stale packages cannot hold back installation
            // or reporting.
            mPersistenceHelper.removeAll();
            List<UpdateManifest> activeManifests = getActiveManifests();
            if (activeManifests == null) {
                sendReportEvent(InitiateSoftwareUpdateReportEvent.State.FAILED);
                return;
            }
            // One entry per package across all manifests; a package listed in more than one
            // manifest keeps the state from the last one seen.
            final HashMap<String, UpdateState> appToStateMap = new HashMap<>();

            for (UpdateManifest manifest : activeManifests) {
                for (Update update : manifest.getUpdates()) {
                    appToStateMap.put(update.getPackageName(), update.getState());
                }
            }

            handleUpdateStateChange(appToStateMap);
        } else if ("com.amazon.dcp.ota.action.OTA_BROADCAST".equals(intent.getAction())) {
            String softwareComponentId = intent.getStringExtra("com.amazon.dcp.ota.softwareComponentID");
            String updateState = intent.getStringExtra("com.amazon.dcp.ota.updateState");
            SLog.i(
                TAG,
                "Received ota state update for app=" + softwareComponentId + "; state=" + updateState);
      
            HashMap<String, UpdateState> appToStateMap = new HashMap<>();
            // The broadcast's state name is turned into an UpdateState, and this single entry is
            // merged into the stored states.
            appToStateMap.put(softwareComponentId, UpdateState.valueOf(updateState));
            handleUpdateStateChange(appToStateMap);
        }
    }

    /**
     * Wraps the state in a report event, serializes it to JSON with the shared Jackson mapper, and
     * sends it through a lazily created shared event client.
     */
    public final void sendReportEvent(final InitiateSoftwareUpdateReportEvent.State softwareUpdateState) {
        SLog.i(TAG, "Sending InitiateSoftwareUpdateReportEvent to Alexa");
        InitiateSoftwareUpdateReportEvent event = new InitiateSoftwareUpdateReportEvent(softwareUpdateState);
        EventMetadata eventMetadata = new EventMetadata(event.provideNamespace(), 
                                                        event.provideName(), 
                                                        true);

        // Retrieve the JSON formatted payload object for the event
        String payloadJson = null;
        try {
            payloadJson = EventPayloadObjectMapper.getObjectMapper().writeValueAsString(event);
        } catch (JsonProcessingException e) {
            // A serialization failure is rethrown unchecked, so no event is sent and the work item
            // ends with the exception.
            throw new RuntimeException(e);
        }

        // Send the event with null EventResultListener so there will be no feedback given.
        Context applicationContext = getApplicationContext();
        // Created on first use and kept in a static field, so later reports reuse the same client.
        if (EventClientWrapper.sEventClientWrapper == null) {
            EventClientWrapper.sEventClientWrapper = new EventClientWrapper(applicationContext);
        }
        EventClientWrapper.sEventClientWrapper.mEventClient.sendEvent(eventMetadata, payloadJson, null);
    }
}
