/*
 * Runs the settings screen's system update flow as a state machine over SystemUpdateState, backed
 * by an OTAController held in a wrapper. setSystemUpdateState is the one place the state is
 * stored: it does the work tied to the target state, records the result and calls the
 * SystemUpdateListener so the UI can redraw from the public fields. Entering CHECKING starts
 * CheckOtaAvailabilityTask, which also starts UpdateOtaDatesTask, asks the controller for updates
 * and registers an OtaProgressCallback on each manifest. Later OTA status reports arrive in that
 * callback and feed back into setSystemUpdateState. The inner tasks and the callback share the
 * handler's fields (manifests, callback, error text, progress) and write several of them directly.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAInstallWaitReason;
import com.amazon.dcp.ota.OTAUnavailableException;
import com.amazon.dcp.ota.Update;
import com.amazon.dcp.ota.UpdateCheckReason;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;
import com.amazon.tv.UnhandledException;
import com.amazon.tv.network.NetworkManager;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.device.details.OtaHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Provides state for doing a system update
 *
 */
public final class SystemUpdateHandler implements Serializable {

    private static final String TAG = Utils.getSafeTag("SysUpdateHandler");
    /**
     * Cutoff for plausible OTA dates. UpdateOtaDatesTask treats a last check or installation date
     * that is not after this instant as missing.
     */
    private static final Date THE_DISTANT_FUTURE__THE_YEAR_TWO_THOUSAND = new Date(946702800000L);
    public boolean mChargerDialogShown;
    /**
     * Overall download percentage, cast to int from OtaHelper.getDownloadProgress. It is only
     * refreshed when a Downloading or DownloadPaused status arrives.
     */
    public int mProgress;
    /**
     * Manifests tracked for the current update. It is null when a check found none, when a check
     * threw, or after INIT or INSTALL_PENDING_REBOOT. The check tasks write it, and the progress
     * callback and installability check read it.
     */
    public List<UpdateManifest> mActiveUpdateManifests;
    OTAControllerWrapper mOTAControllerWrapper;
    /**
     * Listener registered on the active manifests. Each check task constructor replaces it with a
     * new instance, and INIT and INSTALL_PENDING_REBOOT unregister and clear it.
     */
    OtaProgressCallback mOtaProgressCallback;
    /**
     * Error text for the UI. Depending on the path it holds a throwable's class name, an OTA state
     * name, a throwable's toString, or installability reasons joined with "; ".
     */
    public String mUpdateErrorString;
    public Context mContext;
    public SystemUpdateState mSystemUpdateState;
    public String mBuildString;
    /**
     * Last check date text, replaced by UpdateOtaDatesTask once that task publishes a non-empty
     * value.
     */
    public String mUpdateCheckedString;
    /**
     * Last OS installation date text. It starts as the same checking string as
     * mUpdateCheckedString and keeps it until UpdateOtaDatesTask returns a non-empty date.
     */
    private String mInstalledDateString;
    private final SystemUpdateListener mSystemUpdateListener;
    /**
     * Carries the failed-status transition and the delayed retry after a deduped status, so both
     * run on this handler's thread.
     */
    private Handler mHandler;
    /**
     * Controls two things: whether app-only manifest sets are tracked, and whether a post-OTA app
     * update check is remembered. It is set true in the constructor and not reassigned in this
     * class.
     */
    private boolean mIsManualAppUpdatesSupported;
    private final NetworkManager mNetworkManager;
    /**
     * Holds mManifestToStateMap, which OtaProgressCallback fills with the latest status for each
     * manifest id.
     */
    final OtaHelper mOtaHelper;

    /**
     * Creates an instance of System Update handler.
     * @param context
     *     The activity context.
     * @param sysUpdateListener
     *     The system update listener.
     */
    public SystemUpdateHandler(Context context, final SystemUpdateListener sysUpdateListener) {
        mIsManualAppUpdatesSupported = true;
        // The no-argument Handler binds to the calling thread's Looper, so this constructor must
        // run on a thread that has one, such as the main thread.
        mHandler = new Handler();

        mContext = context;
        mSystemUpdateListener = sysUpdateListener;
        // The machine starts in INIT, so the first CHECKING request passes the origin check
        // without a warning.
        mSystemUpdateState = SystemUpdateState.INIT;
        mUpdateCheckedString = mContext.getString(R.string.about_update_checking);
        mInstalledDateString = mContext.getString(R.string.about_update_checking);
        mBuildString = Utils.getSoftwareVersion();
        // Non-user builds get their build type appended. For example, version V on a userdebug
        // build becomes "V userdebug".
        if (!Build.TYPE.equals("user")) {
            mBuildString = String.format("%1$s %2$s", mBuildString, Build.TYPE);
        }

        OTAController otaController = new OTAController(context);
        mOTAControllerWrapper = new OTAControllerWrapper(otaController);
        mOtaHelper = new OtaHelper();
        // The network manager comes from the application singleton, so SettingsApplication must be
        // set up before a handler is built.
        mNetworkManager = SettingsApplication.getInstance().mNetworkManager;
    }

    /**
     * Moves the system update state machine to the given state.
     *
     * This function is a state machine that kicks off various other functions/tasks which modify the state.
     */
    public final void setSystemUpdateState(SystemUpdateState newState) {
        // sanity check
        if (mSystemUpdateState == newState) {
            // A request for the current state does nothing at all: no side effects and no listener
            // call.
            return;
        }

        // Any throwable raised by the state's work, including one from the OTA controller,
        // replaces the requested state with FATAL_ERROR.
        try {
            // States without a case here (NO_UPDATE, FATAL_ERROR and the two insufficient-space
            // states) have no side effects. They are only stored and reported to the listener.
            switch (newState) {
                case INIT:
                    // Teardown happens only when a callback exists. The status map is cleared
                    // along with the listener, so the next check starts with no recorded manifest
                    // statuses.
                    if (mOTAControllerWrapper != null && mOtaProgressCallback != null) {
                        mOtaHelper.cleanUpStatusMap();
                        mOTAControllerWrapper.unregisterStatusListener(mOtaProgressCallback);
                        mOtaProgressCallback = null;
                    }
                    mActiveUpdateManifests = null;
                    break;

                case CHECKING:
                    // A mismatched origin is only logged, and the transition still goes ahead.
                    if (mSystemUpdateState != SystemUpdateState.INIT) {
                        // strict state check
                        Log.e(TAG,
                              "setSystemUpdateState: unexpected state change from "
                              + mSystemUpdateState + " to " + newState);
                    }

                    // Without a last-known internet connection the request is rewritten to INIT.
                    // Coming from INIT, this still stores INIT and notifies the listener, because
                    // the same-state check ran before the rewrite.
                    if (mContext == null || !mNetworkManager.isInternetLastKnownUp()) {
                        Log.i(TAG, "No known network, don't check for updates.");
                        newState = SystemUpdateState.INIT;
                    } else {
                        // The task's constructor installs a new progress callback and starts the
                        // date refresh. Its result then chooses between NO_UPDATE, FATAL_ERROR or
                        // staying in CHECKING.
                        new CheckOtaAvailabilityTask(this).execute();
                    }
                    // This runs in both branches, so the connectivity check happens whether or not
                    // an update check was started.
                    ensureNetworkConnectivity();
                    break;

                case DOWNLOADING:
                    // We've indicated that downloads have started.
                    if (mSystemUpdateState != SystemUpdateState.CHECKING &&
                        mSystemUpdateState != SystemUpdateState.INIT) {
                        // Looks like we've already gotten the OTA callback saying that the
                        // download is already complete. Just let our state == DOWNLOADED.
                        // Strict state check
                        Log.e(TAG,
                              "setSystemUpdateState: unexpected state change from "
                              + mSystemUpdateState + " to " + newState);
                        // Only a DOWNLOADED current state aborts the move. Any other unexpected
                        // origin still becomes DOWNLOADING.
                        if (mSystemUpdateState == SystemUpdateState.DOWNLOADED) {
                            Log.w(TAG,
                                  "Ignoring DOWNLOADING state since we've already "
                                  + "reached a DOWNLOADED state");
                            // Returning here also skips the listener call, so the UI keeps showing
                            // DOWNLOADED.
                            return;
                        }
                    }
                    // Missing manifests or a missing callback are only logged and do not block the
                    // transition.
                    if (mActiveUpdateManifests == null || mOtaProgressCallback == null) {
                        Log.e(TAG,
                              "setSystemUpdateState: missing "
                              + "mActiveUpdateManifests or mOtaProgressCallback");
                    }
                    break;

                case DOWNLOADED:
                    if (mSystemUpdateState != SystemUpdateState.DOWNLOADING) {
                        // Strict state check
                        Log.e(TAG,
                              "setSystemUpdateState: unexpected state change from "
                              + mSystemUpdateState + " to " + newState);
                    }
                    if (mActiveUpdateManifests == null || mOtaProgressCallback == null) {
                        Log.e(TAG,
                              "setSystemUpdateState: missing "
                              + "mActiveUpdateManifests or mOtaProgressCallback");
                    }
                    break;

                case INSTALLING:
                    // If OS has already been downloaded, install OS.
                    if (mSystemUpdateState != SystemUpdateState.DOWNLOADED) {
                        // Strict state check
                        Log.e(TAG,
                              "setSystemUpdateState: unexpected state change from "
                              + mSystemUpdateState + " to " + newState);
                    }
                    // When an OS manifest is present, the controller installs the whole set.
                    // Otherwise the app installer is launched for the active manifests.
                    if (OtaHelper.isOsUpdateAvailable(mActiveUpdateManifests)) {
                        Log.i(TAG,
                              "setSystemUpdateState: triggering system Ota installation.");
                        mOTAControllerWrapper.mOTAController.startInstallAllUpdates();
                        if (mIsManualAppUpdatesSupported) {
                            // Records through OtaHelper that app updates should be checked again
                            // once the OS OTA has been applied.
                            OtaHelper.rememberToCheckUpdatesAfterOta(mContext);
                        }
                    } else { // OS not available, so Non OS update (e.g, App Update) installation
                        // is triggered
                        Log.i(TAG,
                              "setSystemUpdateState: triggering App Ota installation.");
                        // A missing installer activity is logged, and the state still becomes
                        // INSTALLING.
                        try {
                            OtaHelper.triggerAppInstall(mContext,
                                                        mActiveUpdateManifests);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "Unable to find app installer component", e);
                        }
                    }
                    break;

                case INSTALL_PENDING_REBOOT:
                    //sanity clean up
                    if (mOTAControllerWrapper != null && mOtaProgressCallback != null) {
                        // This is the same teardown as INIT, except that the status map is not
                        // cleared.
                        mOTAControllerWrapper.unregisterStatusListener(mOtaProgressCallback);
                        mOtaProgressCallback = null;
                    }
                    mActiveUpdateManifests = null;
                    break;
                // no default
            }
        } catch (Throwable t) {
            Log.e(TAG, "setSystemUpdateState: exception", t);
            // Only the class name is kept as the error text, not the message.
            mUpdateErrorString = t.getClass().getName();
            newState = SystemUpdateState.FATAL_ERROR;
        }

        Log.i(TAG, "setSystemUpdateState: Transiting to state " + newState);
        // Every path that did not return early ends here, including requests rewritten to INIT or
        // FATAL_ERROR, so the listener sees the state that was actually stored.
        mSystemUpdateState = newState;
        mSystemUpdateListener.onSystemUpdateStateChange();
    }

    private void ensureNetworkConnectivity() {
        mNetworkManager.checkConnectivity(
                    NetworkManager.NetworkDownDialogBehavior.SHOW_ALWAYS);
    }

    /**
     * An interface which updates the UI state based on the callbacks
     */
    public interface SystemUpdateListener {
        /**
         * This method is called when the state of system update is changed.
         */
        void onSystemUpdateStateChange();
    }

    /**
     * Class defining the system update states.
     */
    public enum SystemUpdateState {
        /**
         * Starting and reset state. Entering it unregisters the progress callback and drops the
         * active manifests.
         */
        INIT,
        /**
         * Left when the check task finishes with NO_UPDATE or FATAL_ERROR, or when OTA statuses
         * move the flow on.
         */
        CHECKING,
        DOWNLOADING,
        DOWNLOADED,
        INSTALLING,
        INSTALL_PENDING_REBOOT,
        /**
         * Reached on an exception in setSystemUpdateState, a Failed or Unknown OTA status, a
         * throwing availability check, or a non-silent installability reason. mUpdateErrorString
         * then holds the cause.
         */
        FATAL_ERROR,
        /**
         * Indicates that although a check for OTA updates was performed, there is no update
         * available/unnecessary to install and the current version on the system is up to date.
         */
        NO_UPDATE,
        /**
         * Both insufficient-space states come only from OTA status reports and have no work of
         * their own in setSystemUpdateState.
         */
        INSUFFICIENT_SPACE_FOR_DOWNLOAD,
        INSUFFICIENT_SPACE_FOR_INSTALL
    }

    /**
     * Generic exception class for system update handling
     */
    public static final class SystemUpdateHandlerException extends Exception {
        public SystemUpdateHandlerException(String message) {
            super(message);
        }
    }

    /**
     * An OTA progress callback that implements
     * {@link OTAController.UpdateStatusListener#onStatusUpdate(OTAController.UpdateStatusListener.Status)}.
     * It updates the system update state and download progress based on the reported status.
     */
    final class OtaProgressCallback implements OTAController.UpdateStatusListener {

        /**
         * The handler whose state machine this callback drives. Besides this reference, the
         * callback also reads and writes fields of its enclosing instance directly.
         */
        final SystemUpdateHandler mSystemUpdateHandler;

        private OtaProgressCallback(SystemUpdateHandler gingerbreadFragment) {
            mSystemUpdateHandler = gingerbreadFragment;
        }

        @Override
        public void onStatusUpdate(final Status status) {
            // The manifest is dereferenced for logging, so every reported status must carry one.
            Log.i(TAG, "onStatusUpdate. manifestId = " + status.getManifest().getId() +
                ", state = " + status.getState() +
                " percentage = " + status.getDownloadProgress());
            // Stores the latest status under the manifest id, replacing any earlier status for
            // that manifest.
            mOtaHelper.mManifestToStateMap.put(status.getManifest().getId(),
                    status);
            Log.i(TAG, "OTA Status received by Settings: " + status.getState());
            UpdateState manifestState = status.getState();
            // A Pending manifest is refined from its updates' states. A Deduped update wins and
            // stops the scan; otherwise the last update that is Downloading, DownloadPaused or
            // Downloaded sets the state. For updates [Downloading, Downloaded] the result is
            // Downloaded; for [Downloaded, Deduped] it is Deduped.
            if (UpdateState.Pending == manifestState) {
                // Scroll through the updates, and look for any state
                // that indicates the
                // download is in-progress.
                for (Update update : status.getManifest().getUpdates()) {
                    UpdateState updateState = update.getState();
                    if (updateState == UpdateState.Deduped) {// Break out because this is the
                        // highest priority notification
                        Log.i(TAG, "Manifest " + status.getManifest().getId()
                            + " in pending state with a deduped entry");
                        manifestState = updateState;
                        break;
                    }
                    switch(updateState) {
                        case Downloading:
                        case DownloadPaused:
                        case Downloaded:
                            Log.i(TAG, "Manifest " + status.getManifest().getId()
                                + " in pending state with a " + updateState
                                + " entry");
                            manifestState = updateState;
                            // This break leaves only the switch, so the loop goes on and a later
                            // matching update overrides this one.
                            break;
                        // no default
                    }
                }
            }
            // States not listed here, such as a Pending manifest with no matching update, cause no
            // transition.
            switch(manifestState) {
                case Downloading:
                case DownloadPaused:
                    // Total progress percentage - all manifests
                    mSystemUpdateHandler.setSystemUpdateState(
                        SystemUpdateHandler.SystemUpdateState.DOWNLOADING);
                    mProgress = (int)mOtaHelper.getDownloadProgress();
                    Log.i(TAG, "Total progress percentage: " + mProgress);
                    // setSystemUpdateState returns early when the state is already DOWNLOADING and
                    // then sends no notification, so this branch is the one that tells the
                    // listener about a new progress value. It runs when the state is DOWNLOADING
                    // after the call, so each new percentage reaches the listener.
                    if (mSystemUpdateHandler.mSystemUpdateState ==
                        SystemUpdateHandler.SystemUpdateState.DOWNLOADING) {
                        mSystemUpdateHandler.mSystemUpdateListener
                        .onSystemUpdateStateChange();
                    }
                    break;
                case Downloaded:
                    // A Downloaded report that arrives while no manifests are stored, for example
                    // after a reset, is dropped.
                    if (mSystemUpdateHandler.mActiveUpdateManifests == null) {
                        Log.w(TAG, "Active manifests are null; Returning");
                        return;
                    }
                    // The reported manifest replaces its entry in the active list, so the
                    // readiness check sees its latest data.
                    OtaHelper.replaceManifestInList(status.getManifest(),
                                                    mSystemUpdateHandler.mActiveUpdateManifests);
                    // DOWNLOADED is entered only once OtaHelper judges the whole active set ready.
                    // With several manifests, one finished download can leave the state unchanged.
                    if (mOtaHelper.isReadyToInstallUpdates(mSystemUpdateHandler.mActiveUpdateManifests)) {
                        mSystemUpdateHandler.setSystemUpdateState(
                            SystemUpdateState.DOWNLOADED);
                    }
                    break;
                case Installed:
                case Complete:
                    // Resets to INIT, which also unregisters this callback and clears the status
                    // map.
                    mSystemUpdateHandler
                        .setSystemUpdateState(SystemUpdateState.INIT);
                    break;
                case Installing:
                    mSystemUpdateHandler
                        .setSystemUpdateState(
                            SystemUpdateHandler.SystemUpdateState.INSTALLING);
                    break;
                case InstallPendingReboot:
                    Log.i(TAG, "onStatusUpdate install pending reboot. Show reboot option");
                    mSystemUpdateHandler
                        .setSystemUpdateState(
                            SystemUpdateState.INSTALL_PENDING_REBOOT);
                    break;
                case InsufficientSpaceForDownload:
                    mSystemUpdateHandler
                            .setSystemUpdateState(
                                    SystemUpdateHandler.SystemUpdateState.INSUFFICIENT_SPACE_FOR_DOWNLOAD);
                    break;
                case InsufficientSpaceForInstall:
                    mSystemUpdateHandler
                            .setSystemUpdateState(
                                    SystemUpdateState.INSUFFICIENT_SPACE_FOR_INSTALL);
                    break;
                case Failed:
                case Unknown:
                    Log.e(TAG, "onStatusUpdate failed. Reason : " + status.getState());
                    // The transition is posted to mHandler rather than run inline, so it happens
                    // on the handler's thread after this callback returns.
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          // Uses the state's name, Failed or Unknown, as the error
                                          // text.
                                          mUpdateErrorString = status.getState().toString();
                                          mSystemUpdateHandler
                                          .setSystemUpdateState(
                                              SystemUpdateHandler.SystemUpdateState.FATAL_ERROR);
                                      }
                                  });
                    break;
                case Deduped:
                    Log.i(TAG, "onStatusUpdate deduped. Try to reattach");
                    // Deduped. Wait a bit and reattach the listener
                    mHandler.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 mActiveUpdateManifests = null;
                                                 setSystemUpdateState(SystemUpdateState.INIT);
                                                 setSystemUpdateState(SystemUpdateState.CHECKING);
                                             }
                                         }, 1000 * 5);
                    break;
                // no default
            }
        }
    }

    /**
     * An async task to update last check date and last installation date
     */
    final class UpdateOtaDatesTask extends AsyncTask<Void, String, String> {

        private final SystemUpdateHandler mSystemUpdateHandler;

        private UpdateOtaDatesTask(SystemUpdateHandler systemUpdateHandler) {
            mSystemUpdateHandler = systemUpdateHandler;
            // Sets the enclosing handler's wrapper field from the given handler. doInBackground
            // then reads that field.
            mOTAControllerWrapper = mSystemUpdateHandler.mOTAControllerWrapper;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Log.i(TAG, "CheckOtaDatesTask: start");
                if (mSystemUpdateHandler != null && mOTAControllerWrapper != null) {
                    // Both dates use the FULL date style in the default locale and time zone.
                    DateFormat dateFormat =
                        DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
                    dateFormat.setTimeZone(TimeZone.getDefault());

                    // intentionally let exceptions terminate execution
                    //   nothing below matters if they throw, and they are caught below
                    final Date lastCheckDate = mOTAControllerWrapper.mOTAController
                                                   .getLastCheckDate();
                    // A last check date that is null or not after the cutoff is shown as the
                    // never-checked text.
                    if (lastCheckDate != null
                        && lastCheckDate.after(THE_DISTANT_FUTURE__THE_YEAR_TWO_THOUSAND)) {
                        // publishProgress hands the check text to onProgressUpdate before the
                        // installation date is fetched. The check text can therefore update even
                        // if the next controller call throws.
                        publishProgress(dateFormat.format(lastCheckDate));
                    } else {
                        publishProgress(
                            mSystemUpdateHandler
                            .mContext.getResources()
                            .getString(R.string.about_update_never_checked));
                    }
                    final Date lastOSInstallationDate = mOTAControllerWrapper.mOTAController
                                                            .getLastOSInstallationDate();
                    if (lastOSInstallationDate != null
                        && lastOSInstallationDate.after(THE_DISTANT_FUTURE__THE_YEAR_TWO_THOUSAND)) {
                        return dateFormat.format(lastOSInstallationDate);
                    } else {
                        // The reported installation date is missing or implausibly old,
                        //   so fall back to the build time
                        Log.w(TAG, "Got a bad date from Ota getLastOSInstallationDate: "
                            + lastOSInstallationDate);
                        // Build.TIME is the build timestamp in milliseconds. It stands in for a
                        // missing or too-old installation date.
                        return dateFormat.format(new Date(Build.TIME));
                    }
                }
            } catch (Throwable ex) {
                Log.e(TAG, "CheckOtaDatesTask unexpected exception:", ex);
            }

            // A null result, from a missing handler or wrapper or from any throwable, leaves
            // mInstalledDateString unchanged and sends no notification.
            return null;
        }

        @Override
        protected void onPostExecute(String inString) {
            try {
                if (mSystemUpdateHandler != null && !TextUtils.isEmpty(inString)) {
                    mSystemUpdateHandler.mInstalledDateString = inString;
                    mSystemUpdateHandler.mSystemUpdateListener.onSystemUpdateStateChange();
                }
            } catch (Throwable th) {
                Log.e(TAG, "CheckOtaDatesTask.onPostExecute exception", th);
            }
        }

        @Override
        protected void onProgressUpdate(String... inString) {
            try {
                // Only the first published string is used. An empty one leaves the check text as
                // it was.
                if (mSystemUpdateHandler != null && !TextUtils.isEmpty(inString[0])) {
                    mSystemUpdateHandler.mUpdateCheckedString = inString[0];
                    mSystemUpdateHandler.mSystemUpdateListener.onSystemUpdateStateChange();
                }
            } catch (Throwable th) {
                Log.e(TAG, "CheckOtaDatesTask.onPostExecute exception", th);
            }
        }
    }

    /**
     * Runs an async task that loads the currently active updates and attaches the progress
     * listener to them. It also starts an update of the OTA dates.
     */
    final class CheckOtaInfoTask extends AsyncTask<Void, Void, List<UpdateManifest>> {

        private final SystemUpdateHandler mSystemUpdateHandler;

        CheckOtaInfoTask(SystemUpdateHandler systemUpdateHandler) {
            mSystemUpdateHandler = systemUpdateHandler;
            mOTAControllerWrapper = mSystemUpdateHandler.mOTAControllerWrapper;
            // Replaces the enclosing handler's callback when the task is built, before
            // doInBackground registers it on the manifests.
            mOtaProgressCallback = new OtaProgressCallback(systemUpdateHandler);
            // The date refresh runs as its own task, started from this constructor.
            new UpdateOtaDatesTask(mSystemUpdateHandler)
            .execute();
        }

        @Override
        protected List<UpdateManifest> doInBackground(Void... params) {
            try {
                Log.i(TAG, "CheckOtaInfoTask: start");
                if (mSystemUpdateHandler != null && mOTAControllerWrapper != null) {
                    List<UpdateManifest> updateManifests;
                    // Ping-pong OTA devices list all OS and app updates, while others list only
                    // the active ones. Neither path starts a new check.
                    if (Utils.isPingPongOtaDevice(mContext)) {
                        updateManifests = mOTAControllerWrapper.mOTAController.getAllUpdates(
                                new UpdateType[] {UpdateType.OS, UpdateType.App});
                    } else {
                        updateManifests = mOTAControllerWrapper.getActiveUpdates(UpdateType.OS,
                                                                                           UpdateType.App);
                    }

                    if (updateManifests != null && !updateManifests.isEmpty()) {
                        // only include app manifests if we care about updating apps!
                        if (!(OtaHelper.isOsUpdateAvailable(updateManifests) ||
                            mIsManualAppUpdatesSupported)) {
                            Log.i(TAG, "Not tracking app updates");
                        updateManifests = null;
                        } else {
                            // Register listeners
                            for (UpdateManifest updateManifest : updateManifests) {
                                // If registration fails for a manifest, the failure is logged and
                                // the manifest stays in the returned list.
                                try {
                                    mOTAControllerWrapper.mOTAController.registerUpdateListener(updateManifest,
                                                                                          mOtaProgressCallback);
                                } catch (OTAUnavailableException e) {
                                    Log.e(TAG,
                                          "Could not register update listener for manifest: " +
                                          updateManifest, e);
                                }
                            }
                        }
                    } else {
                        Log.i(TAG, "CheckOtaInfoTask: no active updates found");
                        updateManifests = null;
                    }
                    return updateManifests;
                } else {
                    return null;
                }
            } catch (Throwable ex) {
                Log.e(TAG, "CheckOtaInfoTask unexpected exception:", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<UpdateManifest> updateManifests) {
            try {
                // The result is stored even when null, replacing any earlier manifests.
                mActiveUpdateManifests = updateManifests;
                // there is no point in having a pending update that we didn't
                //  also attach a listener to.
                if (updateManifests == null || mOtaProgressCallback == null) {
                    // A null result requests INIT. Any other result leaves the state as it is, and
                    // progress then arrives through the registered callback.
                    mSystemUpdateHandler.setSystemUpdateState(SystemUpdateState.INIT);
                }
            } catch (Throwable th) {
                Log.e(TAG, "CheckOtaInfoTask.onPostExecute exception", th);
            }
        }
    }

    /**
     * Asynchronously explores whether there are any updates that can be currently installed and, if any can't
     * be, gives reasons why they can't be, and in such cases throws up an error state if a reason to not install a
     * manifest is encountered.
     */
    public final class OTAInstallabilityCheckAsyncTask extends AsyncTask<Void, Void, List<OTAInstallWaitReason> > {

        private final SystemUpdateHandler mSystemUpdateHandler;

        @Override
        protected List<OTAInstallWaitReason> doInBackground(Void... params) {
            try {
                Log.i(TAG, "OTAInstallabilityCheckAsyncTask start");
                // The check needs active manifests. Without them it returns null, and
                // onPostExecute does nothing.
                if (mSystemUpdateHandler != null && mActiveUpdateManifests != null && mOTAControllerWrapper != null) {
                    List<OTAInstallWaitReason> reasons = new ArrayList<OTAInstallWaitReason>();
                    for (UpdateManifest manifest : mActiveUpdateManifests) {
                        List<OTAInstallWaitReason> reasonsForManifest =
                            mOTAControllerWrapper.mOTAController.getReasonsNotToInstallUpdates(manifest);
                        // Reasons from every manifest are merged into one list, with duplicates
                        // kept.
                        reasons.addAll(reasonsForManifest);
                    }
                    return reasons;
                }
            } catch (Throwable uhe) {
                // Exceptions go to UnhandledException, and the task then yields null.
                UnhandledException.onException(TAG, uhe);
            }
            return null;
        }

        @Override
        protected void onPostExecute (List<OTAInstallWaitReason> inReasons){
            try {
                if (mSystemUpdateHandler != null && mActiveUpdateManifests != null && inReasons != null) {
                    boolean setFailedState = false;
                    for (OTAInstallWaitReason reason : inReasons) {
                        // SilentInstallBlocker reasons are skipped. Every other severity is
                        // appended to the error text and forces FATAL_ERROR.
                        if (reason.getSeverity() != OTAInstallWaitReason.Severity.SilentInstallBlocker) {
                            if (TextUtils.isEmpty(mUpdateErrorString)) {
                                mUpdateErrorString = reason.toString();
                            } else {
                                // Appends with "; ". For example, existing text A plus reason B
                                // gives "A; B", so earlier error text is kept rather than
                                // replaced.
                                mUpdateErrorString = String.format("%1$s; %2$s", mUpdateErrorString,
                                        reason.toString());
                            }
                            setFailedState = true;
                        }
                    }
                    if (setFailedState) {
                        // The transition happens once, after all reasons have been appended.
                        mSystemUpdateHandler.setSystemUpdateState(SystemUpdateHandler.SystemUpdateState.FATAL_ERROR);
                    }
                }
            } catch (Throwable ex) {
            UnhandledException.onException(TAG, ex);
            }
        }

        public OTAInstallabilityCheckAsyncTask(final SystemUpdateHandler systemUpdateHandler) {
            mSystemUpdateHandler = systemUpdateHandler;
            // Sets the enclosing handler's wrapper field from the given handler before the task
            // runs.
            mOTAControllerWrapper = mSystemUpdateHandler.mOTAControllerWrapper;
        }
    }

    /**
     * Runs a fresh unscheduled OTA check for OS and app updates and settles the outcome of the
     * CHECKING state.
     */
    public final class CheckOtaAvailabilityTask extends AsyncTask<Void, Void, List<UpdateManifest>> {

        private final SystemUpdateHandler mSystemUpdateHandler;
        /**
         * Throwable caught in doInBackground, written on the worker thread and read by
         * onPostExecute. A non-null value means the check failed.
         */
        private volatile Throwable mThrown;

        private CheckOtaAvailabilityTask(SystemUpdateHandler systemUpdateHandler) {
            mSystemUpdateHandler = systemUpdateHandler;
            mOTAControllerWrapper = mSystemUpdateHandler.mOTAControllerWrapper;
            // A new callback is built for each check and stored in the enclosing handler straight
            // away.
            mOtaProgressCallback = new OtaProgressCallback(systemUpdateHandler);
            new UpdateOtaDatesTask(mSystemUpdateHandler).execute();
        }

        @Override
        protected List<UpdateManifest> doInBackground(Void... params) {
            try {
                Log.i(TAG, "CheckOtaAvailabilityTask: start");
                if (mSystemUpdateHandler != null && mOTAControllerWrapper != null) {
                    List<UpdateManifest> updateManifests =
                        mOTAControllerWrapper.checkForUpdates(UpdateCheckReason.Unscheduled,
                                                                  UpdateType.OS,
                                                                  UpdateType.App);

                    // A null or empty list becomes null, which onPostExecute maps to NO_UPDATE.
                    if (updateManifests != null && !updateManifests.isEmpty()) {
                        // only include app manifests if we care about updating apps!
                        if (!(OtaHelper.isOsUpdateAvailable(updateManifests) ||
                            mIsManualAppUpdatesSupported)) {
                            Log.i(TAG, "Not tracking app updates");
                            updateManifests = null;
                        } else {
                            // register for updates even if active
                            for (UpdateManifest updateManifest : updateManifests) {
                                try {
                                    mOTAControllerWrapper.mOTAController.registerUpdateListener(updateManifest,
                                                                                          mOtaProgressCallback);
                                } catch (OTAUnavailableException e) {
                                    Log.e(TAG,
                                          "Could not register update listener for manifest: " +
                                          updateManifest, e);
                                }
                            }
                        }
                    } else {
                        Log.i(TAG, "CheckOtaAvailabilityTask: no update available");
                        updateManifests = null;
                    }
                    return updateManifests;
                } else {
                    return null;
                }
            } catch (Throwable ex) {
                Log.e(TAG, "CheckOtaAvailabilityTask unexpected exception:", ex);
                // Recorded so onPostExecute can report FATAL_ERROR. The method then returns null.
                mThrown = ex;
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<UpdateManifest> updateManifests) {
            try {
                if (mSystemUpdateHandler == null) {
                    return;
                }

                // Manifests and callback are written back before any transition, so a later INIT
                // teardown finds this callback to unregister.
                mSystemUpdateHandler.mActiveUpdateManifests = updateManifests;
                mSystemUpdateHandler.mOtaProgressCallback = mOtaProgressCallback;
                // An error takes precedence over the manifest result. The error text is the
                // throwable's toString, which includes its class name and any message.
                if (mThrown != null) {
                    mUpdateErrorString = mThrown.toString();
                    mSystemUpdateHandler.setSystemUpdateState(
                        SystemUpdateHandler.SystemUpdateState.FATAL_ERROR);
                } else if (updateManifests == null || mOtaProgressCallback == null) {
                    //   it was an empty manifest list, let us know it ended with no exception
                    mSystemUpdateHandler.setSystemUpdateState(
                        SystemUpdateHandler.SystemUpdateState.NO_UPDATE);
                } else {
                    // on ping-pong OTA devices, broadcast that a manual OTA has started
                    if (Utils.isPingPongOtaDevice(mContext)) {
                        // On success the state stays CHECKING, and later OTA statuses move it on.
                        Log.d(TAG, "Marking manual OTA started");
                        Intent broadcastMrkOTAStart = new Intent("com.amazon.tv.settings.action.MANUAL_OTA_STARTED");
                        // The broadcast only reaches receivers that hold the OTA monitor
                        // permission.
                        mContext.sendBroadcast(broadcastMrkOTAStart, "com.amazon.dcp.ota.permission.MONITOR_OTA_UPDATES");
                    }
                }
            } catch (Throwable ex) {
                Log.e(TAG, "CheckOtaAvailabilityTask.onPostExecute exception", ex);
            }
        }
    }
}
