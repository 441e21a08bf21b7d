/*
 * Answers an Alexa check-for-software-update request by asking the OTA controller for OS and app
 * updates and reducing the returned update states to one report status. It then sends that status
 * to Alexa as a CheckSoftwareUpdateReportEvent. Each work item runs the check on its own thread
 * and waits on a latch for at most 7.5 seconds, so a slow check still produces a report. A counter
 * of running check threads decides when the OTA controller is closed and the service stopped.
 */
package com.amazon.tv.settings.v2.alexa;

import amazon.speech.simclient.event.EventMetadata;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import androidx.media3.ui.EventPayloadObjectMapper;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAUnavailableException;
import com.amazon.dcp.ota.Update;
import com.amazon.dcp.ota.UpdateCheckReason;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;
import com.amazon.tv.settings.v2.alexa.model.CheckSoftwareUpdateReportEvent;
import com.amazon.tv.settings.v2.tv.device.OTAControllerWrapper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.HashMultimap;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class CheckSoftwareUpdateHandlerService extends JobIntentService {

    public static final String TAG = Utils.getSafeTag("CheckSoftwareUpdateHandlerService");
    private OTAControllerWrapper mOTAControllerWrapper;
    /**
     * Starts as FAILED and is a field, so after a timeout or an OTAUnavailableException the report
     * carries FAILED or whatever an earlier work item in this instance left there.
     */
    private CheckSoftwareUpdateReportEvent.Status mCheckUpdateStatus =
            CheckSoftwareUpdateReportEvent.Status.FAILED;
    private CountDownLatch mUpdateLatch;
    /**
     * Counts check threads that have started but not yet finished; the OTA controller is
     * closed only when this drops to zero, and the next work item then opens a new one.
     */
    private AtomicInteger mTaskCounter;
    private boolean mOTAControllerUsed;

    @Override
    public final void onCreate() {
        super.onCreate();
        mOTAControllerWrapper = new OTAControllerWrapper(new OTAController(getApplicationContext()));
        mTaskCounter = new AtomicInteger(0);
    }

    @Override
    protected final void onHandleWork(Intent intent) {
        SLog.i(TAG, "Starting check for software updates");
        // A new latch for each work item; it is counted down in the thread's finally block, so the
        // wait also ends when the check throws.
        mUpdateLatch = new CountDownLatch(1);
        final CountDownLatch updateLatch = mUpdateLatch;
        final AtomicReference<CheckSoftwareUpdateReportEvent.Status> checkStatus =
                new AtomicReference<>(mCheckUpdateStatus);
        if (mTaskCounter.incrementAndGet() == 1 && mOTAControllerUsed) {
            mOTAControllerWrapper = new OTAControllerWrapper(new OTAController(getApplicationContext()));
        }
        mOTAControllerUsed = true;
        final OTAControllerWrapper otaControllerWrapper = mOTAControllerWrapper;
        final CheckSoftwareUpdateHandlerService service = this;

        Thread t = new Thread() {
            public void run() {
                try {
                    List<UpdateManifest> updateManifests = otaControllerWrapper.mOTAController.checkForUpdates(
                            UpdateCheckReason.UserInitiated,
                            new UpdateType[] { UpdateType.OS, UpdateType.App }
                    );

                    HashMultimap<UpdateState, String> updatesByState = service.groupManifestsByUpdateState(
                            updateManifests
                    );

                    // The branches are ranked: any Failed or Deduped update makes the whole result
                    // FAILED, even when another update is Downloaded. For example, one Downloaded
                    // app and one Failed OS update report FAILED. An empty manifest list matches
                    // no state and reports NO_UPDATE_AVAILABLE.
                    if (updatesByState.containsKey(UpdateState.Failed)
                            || updatesByState.containsKey(UpdateState.Deduped))
                    {
                        checkStatus.set(CheckSoftwareUpdateReportEvent.Status.FAILED);
                    }
                    else if (updatesByState.containsKey(UpdateState.Downloaded) ||
                             updatesByState.containsKey(UpdateState.Downloading) ||
                             updatesByState.containsKey(UpdateState.DownloadPaused))
                    {
                        checkStatus.set(CheckSoftwareUpdateReportEvent.Status.UPDATE_AVAILABLE);
                    }
                    else if (updatesByState.containsKey(UpdateState.Installing))
                    {
                        checkStatus.set(CheckSoftwareUpdateReportEvent.Status.UPDATE_IN_PROGRESS);
                    }
                    else
                    {
                        checkStatus.set(CheckSoftwareUpdateReportEvent.Status.NO_UPDATE_AVAILABLE);
                    }

                } catch (OTAUnavailableException e) {
                    SLog.e(TAG, "OTA Unavailable exception", e);
                } finally {
                    updateLatch.countDown();
                    if (mTaskCounter.decrementAndGet() <= 0) {
                        otaControllerWrapper.mOTAController.close();
                    }
                }
            }
        };

        t.start();

        try {
            // The returned flag is ignored. On timeout the code goes on with whatever status is
            // held at that moment, while the check thread may still be running.
            mUpdateLatch.await(7500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            SLog.e(TAG, "Exception in the check for updates latch", e);
        }

        mCheckUpdateStatus = checkStatus.get();
        SLog.i(TAG, "Check Software Update Status Result " + mCheckUpdateStatus);
        SLog.i(TAG, "Sending CheckSoftwareUpdateReportEvent to Alexa");
        CheckSoftwareUpdateReportEvent event =
                new CheckSoftwareUpdateReportEvent(mCheckUpdateStatus, Boolean.TRUE);
        EventMetadata metadata =
                new EventMetadata(event.provideNamespace(), event.provideName(), true);
        String payload;
        try {
            payload = EventPayloadObjectMapper.getObjectMapper().writeValueAsString(event);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
        Context applicationContext = getApplicationContext();
        if (EventClientWrapper.sEventClientWrapper == null) {
            EventClientWrapper.sEventClientWrapper = new EventClientWrapper(applicationContext);
        }
        // The status callback is null, so the outcome of sending is not observed.
        EventClientWrapper.sEventClientWrapper.mEventClient.sendEvent(metadata, payload, null);

        // Stopping is skipped while a check thread is still counted; the last check thread
        // closes its OTA controller.
        if (mTaskCounter.get() <= 0) {
            SLog.i(TAG, "All tasks has been executed");
            stopSelf();
        }
    }

    /**
     * Maps each update's state to its package names. HashMultimap drops repeated state and package
     * pairs, and the caller only tests which states are present.
     */
    private HashMultimap<UpdateState, String> groupManifestsByUpdateState(List<UpdateManifest> manifests) {
        HashMultimap<UpdateState, String> states = HashMultimap.create();

        for (UpdateManifest m : manifests)
        {
            List<Update> updates = m.getUpdates();

            for (Update update : updates)
            {
                states.put(update.getState(), update.getPackageName());
            }
        }

        return states;
    }
}
