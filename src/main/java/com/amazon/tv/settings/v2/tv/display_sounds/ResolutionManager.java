/*
 * Coordinates changes to the HDMI output settings (resolution, color depth, color format and
 * dynamic range) and the confirm-or-revert flow after each one. It owns the layout getters and
 * details providers for the four screens, reads current values from system properties, and hears
 * HDMI service results through the wrapper's listener map. When a change is reported as applied,
 * onResolutionApplicationSuccess shows a dialog and starts this 20-second countdown. Confirming
 * calls finishChanging(true); the cancel button, back press or the timer running out calls
 * finishChanging(false), which restores the saved value and re-applies it. mCurrentHdmiState names
 * the pending change, and while it is IDLE the result callbacks ignore calls.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Button;

import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;
import com.amazon.android.service.hdmi.util.HDMIResolutionMap;
import com.amazon.android.service.hdmi.util.ResolutionInfoStruct;
import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.BuellerVideoOverscanActivity;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.analytics.CevicheMetrics;
import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazon.weblab.mobile.repository.UnboxedEnumHelpers;

/**
 * The class is both the confirmation countdown and the HDMI result listener, so the dialog state
 * and the timer live in the same fields.
 */
public final class ResolutionManager extends CountDownTimer implements AmazonHdmiServiceManager.OnHDMIResolutionEventListener {
    public static final String HDMI_MANAGER_KEY = "ResolutionManager";
    public static final String TAG = Utils.getSafeTag("ResolutionManager");
    public final DisplayAndSoundsActivity mActivity;
    /**
     * The confirmation dialog of the pending change. onTick and onFinish do nothing once it is
     * null, which the cancel and back paths set.
     */
    public AlertDialog mDialogCountdown;
    /**
     * Holds one of the HdmiSettingStatus values. It starts as IDLE and is set back to IDLE when a
     * change is confirmed or reverted.
     */
    public int mCurrentHdmiState;
    /**
     * Each Current/Future pair holds a property value from before and after a pending change, e.g.
     * "10" and "12" for color depth. Revert writes the Current value back through the core
     * service, and the dialog shows both as titles.
     */
    public String mCurrentColorDepth;
    public String mFutureColorDepth;
    public String mCurrentColorFormat;
    public String mFutureColorFormat;
    public String mCurrentHdrSetting;
    public String mFutureHdrSetting;
    /**
     * Display text of the resolution being tried. It is the new value in the dialog and metrics,
     * and when it is null the dialog's old-resolution text is left empty.
     */
    public String mFutureResolution;
    /**
     * Used to write the color and HDR properties and to clear application data. The revert paths
     * log and skip the write while it is null.
     */
    public ISettingsCoreService mSettingsCoreService;
    public final ResolutionChangeListener mResolutionChangeCallback;
    public final SelectionUpdateListener mSelectionUpdateCallback;
    public final AmazonHdmiServiceManagerWrapper mHdmiManager;
    /**
     * Set by onListenerRegistered; a resolution revert does nothing until this is true.
     */
    public boolean mIsListenerRegistered = false;
    /**
     * Prevents a second success dialog while one is open. The confirm, cancel and back paths all
     * clear it.
     */
    public boolean mIsResolutionChangeDialogShown;
    public final CevicheMetricsHelper mCevicheMetricsHelper = new CevicheMetricsHelper(CevicheMetrics.getInstance());
    public final ResolutionHelper mResolutionHelper;
    /**
     * Each getter and provider keeps this manager and reads its activity, helper and shared
     * providers only when asked for content. This is why they can be created in field
     * initializers, before the constructor body runs.
     */
    public final VideoResolutionLayoutGetter mVideoResolutionLayoutGetter = new VideoResolutionLayoutGetter(this);
    public final ColorDepthLayoutGetter mColorDepthLayoutGetter = new ColorDepthLayoutGetter(this);
    public final ColorFormatLayoutGetter mColorFormatLayoutGetter = new ColorFormatLayoutGetter(this);
    public final DynamicRangeSettingLayoutGetter mDynamicRangeSettingLayoutGetter = new DynamicRangeSettingLayoutGetter(this);
    public final VideoResolutionDetailsProvider mTextOnlyDetailsProvider = new VideoResolutionDetailsProvider(this);
    public final ColorDepthDetailsProvider mColorDepthItemDetailsProvider = new ColorDepthDetailsProvider(this);
    public final ColorFormatDetailsProvider mColorFormatItemDetailsProvider = new ColorFormatDetailsProvider(this);
    public final DynamicRangeSettingDetailsProvider mDynamicRangeSettingDetailsProvider = new DynamicRangeSettingDetailsProvider(this);

    /**
     * Requests the committed resolution again by its trigger id, which each color and dynamic
     * range revert does after writing its property. The result is whether the async request was
     * accepted; when it was not, the setting name is logged.
     */
    public final boolean applyResolutionAsync(String settingDescription) {
        HDMIResolutionMap.SupportedResolutionsEnum resolutionEnum = HDMIResolutionMap.giveResolutionEnum(mHdmiManager.getCommittedResolution().getResolutionId());
        int triggerID = HDMIResolutionMap.giveTriggerIdForSupportedResolution(resolutionEnum);
        boolean isAsyncResolutionSuccessful = mHdmiManager.applyNewResolutionAsync(triggerID);
        if (!isAsyncResolutionSuccessful) {
            Log.d(TAG, "Failed to apply resolution during " + settingDescription);
        }
        return isAsyncResolutionSuccessful;
    }

    /**
     * Ends a pending change: true keeps it, false reverts the kind named by mCurrentHdmiState. The
     * confirm path sets IDLE before calling this, while the cancel, back and error paths set IDLE
     * after it, so the revert switch still sees the pending kind.
     */
    public final void finishChanging(final boolean after) {
        if(after) {
            //User changes have been kept
            if (DeviceInfo.getInstance().mDeviceCapabilityProvider.isSupported(Capability.ALWAYS_SDR_SUPPORT)) {
                Log.i(TAG, "Clear Prime Video application data");
                boolean isResultSuccess = false;
                try {
                    isResultSuccess = mSettingsCoreService.clearApplicationData("com.amazon.avod");
                } catch (RemoteException e) {
                    Log.e(TAG, "Exception occurred while clearing Prime video application data. ", e);
                } finally {
                    if (!isResultSuccess) {
                        Log.e(TAG, "Failed to clear prime video application data.");
                    }
                }
            }
            // Closes the screen, then reports the committed resolution id and rebuilds the
            // resolution row so both show the kept value.
            mActivity.onBackPressed();
            mResolutionChangeCallback.onResolutionChanged(getCurrentResolutionId());
            mVideoResolutionLayoutGetter.refreshView();
        } else {
            Log.i(TAG, "Reverting change for: " + UnboxedEnumHelpers.displayChangeStateName(mCurrentHdmiState));
            switch (mCurrentHdmiState) {
                case HdmiSettingStatus.CHANGING_COLOR_DEPTH:
                    Log.i(TAG, "Reverting color depth change from " + mFutureColorDepth +
                            " to " + mCurrentColorDepth);
                    int depthId;
                    try {
                        if (mSettingsCoreService == null) {
                            Log.e(TAG, "Could not set property. Settings not bound to core service");
                        } else {
                            // Restores the value saved before the change. The committed resolution
                            // is then re-applied, and the selected entry is refreshed only if that
                            // request was accepted; e.g. a refused request leaves the list showing
                            // the tried depth.
                            mSettingsCoreService.setColorDepth(mCurrentColorDepth);
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "Remote exception while setting color depth", e);
                    }
                    if (applyResolutionAsync("color depth revert")) {
                        depthId = getCurrentColorDepthId();
                        mSelectionUpdateCallback.onSelectionUpdated(depthId);
                    }
                    break;
                case HdmiSettingStatus.CHANGING_COLOR_FORMAT:
                    Log.i(TAG, "Reverting color format change from " + mFutureColorFormat +
                            " to " + mCurrentColorFormat);
                    int formatId;
                    try {
                        if (mSettingsCoreService == null) {
                            Log.e(TAG, "Could not set property. Settings not bound to core service");
                        } else {
                            // Same order as for color depth: write the saved format, re-apply,
                            // then refresh the selection on success.
                            mSettingsCoreService.setColorFormat(mCurrentColorFormat);
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "Remote exception while setting color format", e);
                    }

                    if (applyResolutionAsync("color format revert")) {
                        formatId = getCurrentColorFormatId();
                        mSelectionUpdateCallback.onSelectionUpdated(formatId);
                    }
                    break;
                case HdmiSettingStatus.CHANGING_DYNAMIC_RANGE:
                    Log.i(TAG, "Reverting dynamic range change from " + mFutureHdrSetting +
                            " to " + mCurrentHdrSetting);
                    int dynamicRangeId;
                    try {
                        if (mSettingsCoreService == null) {
                            Log.e(TAG, "Could not set property. Settings not bound to core service");
                        } else {
                            // Same order again for the HDR property; on success the entry id comes
                            // from the property just restored.
                            mSettingsCoreService.setHdrSetting(mCurrentHdrSetting);
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "Remote exception while setting HDR mode", e);
                    }
                    if (applyResolutionAsync("dynamic range revert")) {
                        dynamicRangeId = getDynamicRangeSettingId();
                        mSelectionUpdateCallback.onSelectionUpdated(dynamicRangeId);
                    }
                    break;
                case HdmiSettingStatus.CHANGING_RESOLUTION:
                    int failedResolutionId;
                    ResolutionInfoStruct previousResolution = mResolutionHelper.mPreviousResolution;
                    // A resolution revert needs both a registered HDMI listener and a saved
                    // previous resolution. Without either one it only logs and leaves the output
                    // unchanged.
                    if (!mIsListenerRegistered) {
                        Log.w(TAG, "No Registered listener");
                        break;
                    } else if (previousResolution == null) {
                        Log.i(TAG, "previous resolution is null, cannot revert");
                        break;
                    }
                    HDMIResolutionMap.SupportedResolutionsEnum oldResolution =
                            HDMIResolutionMap.giveResolutionEnum(previousResolution.getResolutionId());

                    Log.i(TAG, "Reverting resolution change to: " +
                            resolutionEnumToString(oldResolution));
                    failedResolutionId = ResolutionHelper.getMappedResolutionId(oldResolution);
                    // The change listener gets the old id before the request is sent, so it is
                    // informed even when the request is refused.
                    mResolutionChangeCallback.onResolutionChanged(failedResolutionId);

                    int triggerID = HDMIResolutionMap.giveTriggerIdForSupportedResolution(oldResolution);
                    // The old resolution's own trigger id is sent here; applyResolutionAsync would
                    // re-send the committed one instead.
                    boolean isAsyncResolutionSuccessful = mHdmiManager.applyNewResolutionAsync(triggerID);

                    if (!isAsyncResolutionSuccessful) {
                        Log.d(TAG, "Failed to apply resolution during resolution revert");
                        // A refused revert opens the error dialog. mCurrentHdmiState is still the
                        // resolution state at this point, so that handler does not drop the call.
                        onResolutionApplicationError("resolution revert failed");
                    } else {
                        // Update the resolution entry in the UI
                        failedResolutionId = ResolutionHelper.getMappedResolutionId(oldResolution);
                        mSelectionUpdateCallback.onSelectionUpdated(failedResolutionId);
                    }
                    break;
                default:
                    // Reached for IDLE or any value outside the four change states; nothing is
                    // reverted.
                    Log.w(TAG, "Unknown state for reversion: " + UnboxedEnumHelpers.displayChangeStateName(mCurrentHdmiState));
            }
        }
    }

    public ResolutionManager(final DisplayAndSoundsActivity activity, ResolutionHelper resolutionHelper, ResolutionChangeListener resolutionChangeCallBack, SelectionUpdateListener selectionUpdateCallBack) {
        // A countdown of 20 seconds that ticks every second: onTick rewrites the cancel label and
        // onFinish cancels the dialog.
        super(20 * DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
        mActivity = activity;
        mResolutionChangeCallback = resolutionChangeCallBack;
        mSelectionUpdateCallback = selectionUpdateCallBack;
        mHdmiManager = AmazonHdmiServiceManagerWrapper.getInstance(activity);
        // No change is pending at start, so early HDMI results are ignored.
        mCurrentHdmiState = HdmiSettingStatus.IDLE;
        mResolutionHelper = resolutionHelper;
        // Summary getter for the video resolution entry; the instance is not kept
        new Layout.StringGetter() {
            @Override
            public final String get() {
                // Uses the saved previous resolution while a change is pending, and the committed
                // one otherwise.
                ResolutionInfoStruct previousResolution = mResolutionHelper.mPreviousResolution != null ? mResolutionHelper.mPreviousResolution : mHdmiManager.getCommittedResolution();
                HDMIResolutionMap.SupportedResolutionsEnum resolution = HDMIResolutionMap.giveResolutionEnum(previousResolution.getResolutionId());
                String resolutionStr = resolutionEnumToString(resolution);
                Context context = ResolutionManager.this.mActivity;
                String scaleStr = BuellerVideoOverscanActivity.getSummary(context);
                // Any positive average overscan picks the summary that also includes the scale
                // text.
                boolean isResolutionScaled = BuellerVideoOverscanActivity.getAverageOverscan(BuellerVideoOverscanActivity.getOverscan(context)) > 0;
                return isResolutionScaled ? context.getString(R.string.bueller_video_settings_summary, resolutionStr, scaleStr)
                        : context.getString(R.string.bueller_video_settings_no_scale_summary, resolutionStr);
            }
        };
    }

    public static int getCurrentColorFormatId() {
        // Reads the persisted pixel format, defaulting to "auto"; e.g. "rgb" gives 401, while an
        // unset or unknown value gives 403, the Auto entry.
        final String colorFormat = SystemPropertyUtil.getProperty("persist.sys.open.pixfmt", "auto");
        switch (colorFormat) {
            case "rgb":
                return 401;
            case "ycbcr":
                return 402;
            case "auto":
                return 403;
            default:
                return 403;
        }
    }

    public static int getDynamicRangeSettingId() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        String defaultDynamicRangeSetting;
        // When the property is unset, the default depends on always-HDR support: such a device
        // reads as "forced" (501), any other as "adaptive" (502).
        if (deviceInfo.deviceSupportsAlwaysHDRSetting()) {
            defaultDynamicRangeSetting = "forced";
        } else {
            defaultDynamicRangeSetting = "adaptive";
        }
        String dynamicRangeSetting = SystemPropertyUtil.getProperty("persist.sys.hdmi.hdr.enable", defaultDynamicRangeSetting);
        // "forcedsdr" gives 503, and any unrecognized value falls back to 501, the same as
        // "forced".
        switch (dynamicRangeSetting) {
            case "adaptive":
                return 502;
            case "forcedsdr":
                return 503;
            case "forced":
                return 501;
            default:
                return 501;
        }
    }

    /** Joins the HDMI relay under HDMI_MANAGER_KEY (removed in the activity's onStop) and the UHD change hook. */
    public final void registerListener() {
        // Registers under a fixed key and installs an UltraHdStatusListener, so a change in UHD
        // support rebuilds the resolution row.
        mHdmiManager.listeners.put(HDMI_MANAGER_KEY, this);
        DeviceInfo.getInstance().setDeviceChangedHandler(new UltraHdStatusListener(this));
        // If the service listener is already up, the flag is set now; otherwise it stays false
        // until the service calls onListenerRegistered.
        if (mHdmiManager.mServiceListenerRegistered) {
            onListenerRegistered();
        }
    }

    @Override
    public final void onListenerRegistered() {
        mIsListenerRegistered = true;
    }

    @Override
    public final void onResolutionApplicationError(String reason) {
        // A failure report with no change pending is dropped without a dialog.
        if (mCurrentHdmiState == HdmiSettingStatus.IDLE) {
            Log.w(TAG, "onResolutionApplicationError: ignore unexpected call");
            return;
        }

        final Context context = mActivity;
        final String message = ProductNameFormatAdapter.format(
                context.getPackageManager(),
                context.getResources(),
                R.string.bueller_resolution_fail_message,
                ProductNameFormatAdapter.Type.FULL);
        // The debug reason is appended only on non-user builds and only when it is non-empty; on a
        // user build the message is the formatted text alone.
        Dialog failedDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.bueller_resolution_fail_title)
                .setMessage(message + (Build.TYPE.equals("user") || TextUtils.isEmpty(reason) ? "" :
                        "\n\nDebug reason: " + reason))
                .setPositiveButton(R.string.bueller_resolution_fail_ok, null)
                .create();
        // Dismissing the error dialog reverts the pending change and then returns to IDLE, in that
        // order, so finishChanging still sees the pending kind.
        failedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface paramDialogInterface) {
                mFutureResolution = null;
                mFutureColorDepth = null;
                finishChanging(false);
                mCurrentHdmiState = HdmiSettingStatus.IDLE;
            }
        });
        failedDialog.show();
    }

    @Override
    public final void onResolutionApplicationSuccess() {
        // Ignored when no change is pending or while a confirmation dialog is already shown, so
        // repeated success reports open only one dialog.
        if (mCurrentHdmiState == HdmiSettingStatus.IDLE) {
            Log.w(TAG, "onResolutionApplicationSuccess: ignore unexpected call");
            return;
        } else if (mIsResolutionChangeDialogShown) {
            Log.w(TAG, "Resolution change dialog already shown. Ignore redundant call.");
            return;
        }

        Context context = mActivity;
        // These stay empty for an unexpected state, and a dialog with empty texts still opens and
        // the countdown still starts.
        String dialogTitle = "";
        String changeMessage = "";
        String oldVal = "";
        String newVal = "";
        String headerString = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        switch (mCurrentHdmiState) {
            case HdmiSettingStatus.CHANGING_RESOLUTION:
                // The old text comes from the saved previous resolution, falling back to the
                // committed one. With mFutureResolution null, the old text argument is empty.
                changeMessage = mActivity.getString(R.string.bueller_resolution_change_message,
                        (mFutureResolution != null) ?
                                resolutionEnumToString(HDMIResolutionMap.giveResolutionEnum((mResolutionHelper.mPreviousResolution != null
                                        ? mResolutionHelper.mPreviousResolution : mHdmiManager.getCommittedResolution()).getResolutionId()))
                                : "", mFutureResolution
                );
                dialogTitle = mActivity.getString(R.string.bueller_resolution_change_title);
                // Like the message above, this falls back to the committed resolution when no
                // previous resolution is saved.
                oldVal = resolutionEnumToString(HDMIResolutionMap.giveResolutionEnum((mResolutionHelper.mPreviousResolution != null
                        ? mResolutionHelper.mPreviousResolution : mHdmiManager.getCommittedResolution()).getResolutionId()));
                newVal = mFutureResolution;
                headerString = "video_resolution_key";
                break;
            case HdmiSettingStatus.CHANGING_COLOR_DEPTH:
                // mFutureColorDepth holds the bit count as text. 12, 10 and 8 each pick a message,
                // and any other number leaves it empty.
                int colorId = Integer.valueOf(mFutureColorDepth);
                switch (colorId) {
                    case 12:
                        changeMessage = mActivity.getString(R.string.color_depth_upto_12_bits_change_message);
                        break;
                    case 10:
                        changeMessage = mActivity.getString(R.string.color_depth_upto_10_bits_change_message);
                        break;
                    case 8:
                        changeMessage = mActivity.getString(R.string.color_depth_8_bits_change_message);
                        break;
                }
                dialogTitle = mActivity.getString(R.string.color_depth_change_title);
                oldVal = getColorDepthTitle(mCurrentColorDepth);
                newVal = getColorDepthTitle(mFutureColorDepth);
                headerString = "color_depth_key";
                break;
            case HdmiSettingStatus.CHANGING_COLOR_FORMAT:
                // mFutureColorFormat must not be null, since switching on a null String throws
                // NullPointerException; unmatched values leave the message empty.
                switch (mFutureColorFormat) {
                    case "auto":
                        changeMessage = mActivity.getString(R.string.color_format_auto_change_message);
                        break;
                    case "rgb":
                        changeMessage = mActivity.getString(R.string.color_format_rgb_change_message);
                        break;
                    case "ycbcr":
                        changeMessage = mActivity.getString(R.string.color_format_ycbcr_change_message);
                        break;
                }
                dialogTitle = mActivity.getString(R.string.color_format_change_title);
                oldVal = getColorFormatTitle(mCurrentColorFormat);
                newVal = getColorFormatTitle(mFutureColorFormat);
                headerString = "color_format_key";
                break;
            case HdmiSettingStatus.CHANGING_DYNAMIC_RANGE:
                // The message takes the old and new setting labels as its two arguments, e.g.
                // adaptive then forced HDR.
                changeMessage = mActivity.getString(R.string.dynamic_range_setting_change_message,
                        getDynamicRangeSetting(mCurrentHdrSetting),
                        getDynamicRangeSetting(mFutureHdrSetting));
                dialogTitle = mActivity.getString(R.string.dynamic_range_setting_change_title);
                oldVal = getDynamicRangeSettingTitle(mCurrentHdrSetting);
                newVal = getDynamicRangeSettingTitle(mFutureHdrSetting);
                headerString = "hdr_setting_key";
                break;
            default:
                Log.w(TAG, "onResolutionApplicationSuccess: unexpected state!" + UnboxedEnumHelpers.displayChangeStateName(mCurrentHdmiState));
                break;
        }

        // Copied into final locals so the confirm listener can pass them to both metrics helpers.
        final String headerFinalString = headerString;
        final String oldValFinal = oldVal;
        final String newValFinal = newVal;

        this.mDialogCountdown = builder
                .setTitle(dialogTitle)
                .setMessage(changeMessage)
                .setPositiveButton(
                        R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Confirming stops the countdown, clears the pending values and
                                // the saved previous resolution, and records the change with its
                                // old and new values. It then sets IDLE and keeps the change.
                                mIsResolutionChangeDialogShown = false;
                                cancel();
                                mFutureResolution = null;
                                mFutureColorDepth = null;
                                mResolutionHelper.mPreviousResolution = null;
                                mCevicheMetricsHelper.emitSelectionChangeEvent(headerFinalString, oldValFinal, newValFinal);

                                MinervaMetricHelper.recordChangeMetric(mActivity.getApplicationContext(), "po28gwd8",
                                        "cmoa/2/06330400", oldValFinal, newValFinal,
                                        "displaySelectionType", headerFinalString, "displaySelectionCounter");
                                mCurrentHdmiState = HdmiSettingStatus.IDLE;
                                finishChanging(true);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(
                        mActivity.getString(R.string.bueller_resolution_change_cancel,
                                (int) (DateUtils.SECOND_IN_MILLIS * 20 / DateUtils.SECOND_IN_MILLIS)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                mIsResolutionChangeDialogShown = false;
                                // cancel() stops this CountDownTimer; the dialog closes on its own
                                // after a button click.
                                cancel();
                                mFutureResolution = null;
                                mFutureColorDepth = null;
                                mDialogCountdown = null;
                                // The revert runs before IDLE is set, because finishChanging
                                // switches on the pending state.
                                finishChanging(false);
                                mCurrentHdmiState = HdmiSettingStatus.IDLE;
                                mResolutionHelper.mPreviousResolution = null;
                                // IDLE is set once more one second later on the main looper.
                                new Handler(mActivity.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCurrentHdmiState = HdmiSettingStatus.IDLE;
                                    }
                                }, DateUtils.SECOND_IN_MILLIS);
                            }
                        })
                .create();
        // Back press and the timer's onFinish both end here and revert the same way as the cancel
        // button.
        mDialogCountdown.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                mIsResolutionChangeDialogShown = false;
                cancel();
                mFutureResolution = null;
                mFutureColorDepth = null;
                mDialogCountdown = null;
                finishChanging(false);
                mCurrentHdmiState = HdmiSettingStatus.IDLE;
                mResolutionHelper.mPreviousResolution = null;
                new Handler(mActivity.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentHdmiState = HdmiSettingStatus.IDLE;
                    }
                }, DateUtils.SECOND_IN_MILLIS);
            }
        });

        mDialogCountdown.show();
        // The flag is raised only after show(), and the success guard checks it against later
        // reports.
        mIsResolutionChangeDialogShown = true;
        // Ensures the cancel button is selected by default
        Button cancelButton = mDialogCountdown.findViewById(android.R.id.button2);
        // The cancel button is looked up after show(), so that it exists, and it takes focus
        // before the countdown starts.
        cancelButton.requestFocus();
        // Starts this object's own countdown; start is inherited from CountDownTimer.
        super.start();
    }

    public final int getCurrentResolutionId() {
        // Converts the committed HDMI resolution to the entry id that the resolution list
        // preselects.
        HDMIResolutionMap.SupportedResolutionsEnum currentResolution =
                HDMIResolutionMap.giveResolutionEnum(mHdmiManager.getCommittedResolution().getResolutionId());
        return ResolutionHelper.getMappedResolutionId(currentResolution);
    }

    public static HDMIResolutionMap.SupportedResolutionsEnum getResolutionFromId(int resolutionID) {
        // Maps entry ids to HDMI resolutions; 101 and any unknown id give Resolution_Auto.
        switch (resolutionID) {
            case 106:
                return HDMIResolutionMap.SupportedResolutionsEnum.Height2160_Width3840_60Hz_Aspect16x9_Progressive;
            case 107:
                return HDMIResolutionMap.SupportedResolutionsEnum.Height2160_Width3840_50Hz_Aspect16x9_Progressive;
            case 104:
                return HDMIResolutionMap.SupportedResolutionsEnum.Height720_Width1280_60Hz_Aspect16x9_Progressive;
            case 105:
                return HDMIResolutionMap.SupportedResolutionsEnum.Height720_Width1280_50Hz_Aspect16x9_Progressive;
            case 102:
                return HDMIResolutionMap.SupportedResolutionsEnum.Height1080_Width1920_60Hz_Aspect16x9_Progressive;
            case 103:
                return HDMIResolutionMap.SupportedResolutionsEnum.Height1080_Width1920_50Hz_Aspect16x9_Progressive;
            case 101:
            default:
                return HDMIResolutionMap.SupportedResolutionsEnum.Resolution_Auto;
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // After a cancel path sets mDialogCountdown to null, late ticks do nothing.
        if (mDialogCountdown == null) {
            return;
        }
        // If the countdown is still running, grab the View that we want to change.
        Button cancelButton = mDialogCountdown.findViewById(android.R.id.button2);
        // The remaining seconds are floored by integer division; e.g. 14,500 ms shows 14.
        if (cancelButton != null) {
            // Set the View text to the countdown value.
            cancelButton.setText(mActivity.getString(R.string.bueller_resolution_change_cancel, millisUntilFinished / DateUtils.SECOND_IN_MILLIS));
        }
    }

    @Override
    public final void onFinish() {
        // Dismiss dialog here
        if (mDialogCountdown != null) {
            // Cancelling fires the dialog's OnCancelListener, which reverts the change and returns
            // to IDLE.
            mDialogCountdown.cancel();
        }
    }

    public final String resolutionEnumToString(final HDMIResolutionMap.SupportedResolutionsEnum resolutionEnum) {
        // A null enum gives an empty label, e.g. when the resolution id is unknown to the map.
        if (resolutionEnum == null) {
            return "";
        }
        final Context context = mActivity;
        switch (resolutionEnum) {
            case Resolution_Auto:
                return context.getString(R.string.bueller_video_resolution_auto);
            case Height2160_Width3840_60Hz_Aspect16x9_Progressive:
                return context.getString(R.string.bueller_video_resolution_2160_60Hz);
            case Height2160_Width3840_50Hz_Aspect16x9_Progressive:
                return context.getString(R.string.bueller_video_resolution_2160_50Hz);
            case Height1080_Width1920_60Hz_Aspect16x9_Progressive:
                return context.getString(R.string.bueller_video_resolution_1080_60Hz);
            case Height1080_Width1920_50Hz_Aspect16x9_Progressive:
                return context.getString(R.string.bueller_video_resolution_1080_50Hz);
            case Height720_Width1280_60Hz_Aspect16x9_Progressive:
                return context.getString(R.string.bueller_video_resolution_720_60Hz);
            case Height720_Width1280_50Hz_Aspect16x9_Progressive:
                return context.getString(R.string.bueller_video_resolution_720_50Hz);
            default:
                // Any other enum value logs an error and gives an empty label.
                Log.e(TAG, "No string defined for this resolution.");
                return "";
        }
    }

    public final String getColorDepthTitle(final String depth) {
        final Context context = mActivity;
        // Only "12", "10" and "8" get a label; other text gives "", and a null depth throws
        // NullPointerException.
        switch (depth) {
            case "12":
                return context.getString(R.string.color_depth_upto_12_bits);
            case "10":
                return context.getString(R.string.color_depth_upto_10_bits);
            case "8":
                return context.getString(R.string.color_depth_8_bits);
            default:
                return "";
        }
    }

    public final String getColorFormatTitle(final String format) {
        final Context context = mActivity;
        // Only "rgb", "auto" and "ycbcr" get a label; other text gives "", and null throws
        // NullPointerException.
        switch (format) {
            case "rgb":
                return context.getString(R.string.color_format_rgb);
            case "auto":
                return context.getString(R.string.color_format_auto);
            case "ycbcr":
                return context.getString(R.string.color_format_ycbcr);
            default:
                return "";
        }
    }

    public final String getDynamicRangeSetting(String hdrSetting) {
        final Context context = mActivity;
        // Gives the same labels as getDynamicRangeSettingTitle; this method fills the change
        // message arguments. Unknown values give "", and null throws NullPointerException.
        switch (hdrSetting) {
            case "adaptive":
                return context.getString(R.string.dynamic_range_setting_adaptive);
            case "forced":
                return context.getString(R.string.dynamic_range_setting_forced_hdr);
            case "forcedsdr":
                return context.getString(R.string.dynamic_range_setting_forced_sdr);
            default:
                return "";
        }
    }

    public final String getDynamicRangeSettingTitle(String hdrSetting) {
        final Context context = mActivity;
        // Supplies the old and new values for the metrics; "forcedsdr" is the always-SDR setting.
        switch (hdrSetting) {
            case "adaptive":
                return context.getString(R.string.dynamic_range_setting_adaptive);
            case "forced":
                return context.getString(R.string.dynamic_range_setting_forced_hdr);
            case "forcedsdr":
                return context.getString(R.string.dynamic_range_setting_forced_sdr);
            default:
                return "";
        }
    }

    // Maps the deep color property (bits) to the color depth entry id
    static int getCurrentColorDepthId() {
        // Defaults to 8 when unset, so an unset property, or an unknown value such as 16, maps to
        // 303, the 8-bit entry.
        final int depth = SystemPropertyUtil.getIntProperty("persist.sys.open.deepcolor", 8);
        switch (depth) {
            case 12:
                return 301;
            case 10:
                return 302;
            case 8:
                return 303;
            default:
                return 303;
        }
    }

    // Values held by mCurrentHdmiState
    private static final class HdmiSettingStatus {
        /**
         * While the state is IDLE, the success and error callbacks ignore calls. The other four
         * values choose the dialog texts and the revert branch.
         */
        static final int IDLE = 1;
        static final int CHANGING_RESOLUTION = 2;
        static final int CHANGING_COLOR_DEPTH = 3;
        static final int CHANGING_COLOR_FORMAT = 4;
        static final int CHANGING_DYNAMIC_RANGE = 5;
    }

    /**
     * Receives a resolution entry id when a change is kept, and the old id when a resolution
     * revert starts.
     */
    public interface ResolutionChangeListener {
        void onResolutionChanged(int paramInt);
    }

    /**
     * Receives the entry id to mark as selected after a revert's re-apply request is accepted.
     */
    public interface SelectionUpdateListener {
        void onSelectionUpdated(int entryKey);
    }

}
