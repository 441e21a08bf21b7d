/*
 * Builds the Auracast broadcast settings screen and routes its user actions and broadcast events.
 * A single lazily created instance exposes Layout getters and switch-state getters that read
 * values through AuracastSettingHandlers and the shared AuracastHelper state. Its toggle and
 * selection methods store new values asynchronously and then call refreshView so the getters run
 * again. Broadcast lifecycle events arrive through onAuracastDataChanged, which refreshes the
 * screen and publishes a toast. The static context, helper and sampling-frequency layout must be
 * assigned before any getter or handler runs, since each dereferences them without a null check.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amazon.auracastmanager.LeAuracastData;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.AuracastHelper;
import com.amazon.tv.settings.v2.connectivity.IAuracastAppCallback;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.Auracast.SamplingFrequencyManager;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.details.RemoteDetailsFragment;
import com.amazon.tv.settings.v2.tv.notification.ToastNotificationModel;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import lombok.NonNull;

/**
 * Implements IAuracastAppCallback so broadcast start, stop and update results reach
 * onAuracastDataChanged, and also builds the layout tree for a single paired LE audio device.
 */
final public class AuracastLayoutManager implements IAuracastAppCallback {

    public static final String TAG = Utils.getSafeTag("AuracastLayoutManager");

    /**
     * Shared by every getter, toggle and listener for resources, settings writes and
     * notifications; it must be set before any of them is called.
     */
    public static Context mContext;

    /**
     * Created only together with the instance in getAuracastManagerInstance, so an instance built
     * any other way finds it null as soon as a getter or toggle dereferences it.
     */
    public static AuracastSettingHandlers mAuracastSettingHandlers = null;

    /**
     * Holds the single instance handed out by getAuracastManagerInstance.
     */
    public static AuracastLayoutManager mInstance = null;

    /**
     * Supplies the sampling-frequency getter nested inside the running-broadcast layout; it must
     * be assigned before that layout is built.
     */
    public static PreferredSamplingFrequencySettingLayout mPreferredSamplingFrequencySettingLayout;

    /**
     * Shared broadcast state: the current LeAuracastData, the running flag and the in-progress
     * flags that guard stop-and-restart sequences.
     */
    public static AuracastHelper mAuracastHelper = null;

    /**
     * Reads the stored broadcast on/off setting on every call, so the switch follows the stored
     * value rather than a cached copy.
     */
    public final Layout.BooleanGetter mAuracastBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            final boolean isAuracastOn =
                    mAuracastSettingHandlers.getToggleSettingHandler()
                            .getSetting(mContext);
            Log.i(TAG, "mAuracastBooleanGetter : " + isAuracastOn);
            return isAuracastOn;
        }
    };

    /**
     * Reads the stored encryption preference; it backs the encrypt switch in the running-broadcast
     * layout.
     */
    public final Layout.BooleanGetter mEncryptAuracastBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            final boolean isEncryptOn =
                    mAuracastSettingHandlers.getEncryptAuracastSettingHandler()
                            .getSetting(mContext);
            Log.i(TAG, "mEncryptAuracastBooleanGetter : " + isEncryptOn);
            return isEncryptOn;
        }
    };

    /**
     * Reads the stored hearing-aid compatibility preference that backs the compatibility switch.
     */
    public final Layout.BooleanGetter mAuracastHearingAidCompatibilityBooleanGetter =
            new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            final boolean isEnabled =
                    mAuracastSettingHandlers.getHearingAidCompatibilitySettingHandler().
                    getSetting(mContext);

            Log.i(TAG, "mAuracastHearingAidCompatibilityBooleanGetter : " + isEnabled);
            return isEnabled;
        }
    };

    /**
     * Builds the entries shown only while a broadcast is running; in any other state an empty
     * Layout is returned, so the section shows nothing. Entries are added in a fixed order:
     * encrypt switch, rename action, passcode action when encrypted, compatibility switch,
     * sampling-frequency sub-layout, then test audio.
     */
    public final Layout.LayoutGetter mAuracastLayoutGetter = new Layout.LayoutGetter() {
        @Override
        @NonNull
        public Layout get() {
            final Layout layout = new Layout();
            // The data and the running flag are read once here; because the null check comes
            // first, missing data returns an empty layout before the running flag is even logged.
            final LeAuracastData auracastData = mAuracastHelper.mAuracastData;
            boolean isAuracastRunning = mAuracastHelper.mAuracastState;
            if (auracastData == null) {
                return layout;
            }

            Log.i(TAG, "mAuracastLayoutGetter : status " + isAuracastRunning);
            if (!isAuracastRunning) {
                return layout;
            }
            Log.i(TAG, "mAuracastLayoutGetter : name " + auracastData.getAuracastName());
            Log.i(TAG, "mAuracastLayoutGetter : audio quality" + auracastData.getAudioQuality());
            Log.i(TAG, "mAuracastLayoutGetter : code set " + (auracastData.getAuracastCode() != null));
            final Resources res = mContext.getResources();

            // The ids 20001 and 20003 separate the two switches, and 650, 660 and 670 separate the
            // actions; each string key names its entry.
            Layout.Switch.Builder encryptAuracastSwitchBuilder =
                    new Layout.Switch.Builder(20001,
                            res, "_encrypt_auracast_key");
            encryptAuracastSwitchBuilder.title(R.string.encrypt_auracast_title);
            Layout.Switch.Builder encryptDetailsBuilder = (Layout.Switch.Builder)
                    encryptAuracastSwitchBuilder.detailsPane(R.string.encrypt_auracast_details);
            encryptDetailsBuilder.switchState(mEncryptAuracastBooleanGetter);
            // Each builder call returns the base builder type, hence the casts back to
            // Layout.Switch.Builder before reading mSwitch.
            layout.add(((Layout.Switch.Builder) encryptDetailsBuilder.enableCevicheEvents(true)).mSwitch);

            // The description shows the current broadcast name taken from the data read at the top
            // of get.
            Layout.Action.Builder changeAuracastNameBuilder = new Layout.Action.Builder(res,
                    -1, 650, "_change_auracast_name_key");
            changeAuracastNameBuilder.title(R.string.change_auracast_name_title);
            changeAuracastNameBuilder.description(auracastData.getAuracastName());

            layout.add(((Layout.Action.Builder) changeAuracastNameBuilder
                    .detailsPane(R.string.change_auracast_name_details)).mAction);

            // The helper's data is read again and null-checked on its own, while the passcode
            // description below still comes from the earlier auracastData.
            final LeAuracastData currentAuracastData = mAuracastHelper.mAuracastData;
            if (currentAuracastData != null && currentAuracastData.isStreamEncrypted()) {
                // If stream is not encrypted then we don't need to add the action to change
                // the code.
                Layout.Action.Builder changeAuracastCodeBuilder = new Layout.Action.Builder(res,
                        -1, 660, "_change_auracast_passcode_key");
                changeAuracastCodeBuilder.title(R.string.change_auracast_code_title);
                changeAuracastCodeBuilder.description(auracastData.getAuracastCode());
                layout.add(((Layout.Action.Builder) changeAuracastCodeBuilder
                        .detailsPane(R.string.change_auracast_code_details)).mAction);
            }

            // Same switch pattern as the encrypt switch, backed by the compatibility getter so its
            // state is read on each render.
            Layout.Switch.Builder hearingAidCompatibilityBuilder =
                    new Layout.Switch.Builder(20003,
                    res, "_hearing_aid_compatibility_key");
            hearingAidCompatibilityBuilder.title(
                            R.string.auracast_hearing_aid_compatibility_title);
            Layout.Switch.Builder hearingAidDetailsBuilder = (Layout.Switch.Builder)
                    hearingAidCompatibilityBuilder.detailsPane(
                            R.string.auracast_hearing_aid_compatibility_details);
            hearingAidDetailsBuilder.switchState(mAuracastHearingAidCompatibilityBooleanGetter);
            layout.add(((Layout.Switch.Builder) hearingAidDetailsBuilder.enableCevicheEvents(true)).mSwitch);

            // Adds the sampling-frequency getter as a child node; its content comes from
            // PreferredSamplingFrequencySettingLayout, not from this method.
            layout.add(
                    mPreferredSamplingFrequencySettingLayout.mSamplingFrequencyLayoutGetter);

            // Test audio is the final entry of every running-broadcast layout.
            Layout.Action.Builder testAudioBuilder = new Layout.Action.Builder(res,
                    -1, 670, "_feature_test_audio_key");
            testAudioBuilder.title(R.string.test_audio_title);

            layout.add(((Layout.Action.Builder) testAudioBuilder
                    .detailsPane(R.string.test_audio_details)).mAction);

            return layout;
        }
    };

    /**
     * Returns the shared instance, creating it and the setting handlers on the first call; every
     * later call returns the same object and leaves the handlers untouched.
     */
    public static AuracastLayoutManager getAuracastManagerInstance() {
        Log.i(TAG, "getAuracastManagerInstance");
        if (mInstance == null) {
            Log.i(TAG, "mInstance was null" + mInstance);
            mInstance = new AuracastLayoutManager();
            mAuracastSettingHandlers = new AuracastSettingHandlers();
        }
        return mInstance;
    }

    /**
     * Maps a broadcast event to a toast title and details, then refreshes the layout so its
     * entries match the new state. Events not listed in the switch leave both strings empty, yet
     * the refresh and an empty toast still happen.
     */
    @Override
    public void onAuracastDataChanged(IAuracastAppCallback.AuracastEvent event,
            @NonNull LeAuracastData data, int errorCode) {
        String toastDetails = "";
        String toastTitle = "";
        // Enforces the non-null contract; a null data object fails here before any state is read.
        if (data == null) {
            throw new NullPointerException("data is marked non-null but is null");
        }

        // Only the started and updated cases set details; stopped and failed events show a title
        // with empty details.
        switch (event) {
            case AURACAST_STARTED:
                Log.i(TAG, "onAuracastStarted AURACAST_STARTED");
                toastTitle = mContext.getString(R.string.auracast_start_success_title);
                if (data.isStreamEncrypted()) {
                    Log.i(TAG, "onAuracastStarted isStreamEncrypted true");
                    toastDetails =
                            mContext.getString(R.string.auracast_start_success_details);
                } else {
                    Log.i(TAG, "onAuracastStarted isStreamEncrypted false");
                    toastDetails =
                            mContext.getString(R.string.auracast_start_unencrypted_stream_details);
                }

                // The in-progress flags override the details chosen above. Example: a restart
                // after a passcode change whose new data has no code gets the unencrypted-stream
                // details, while a restart after a compatibility change always gets the
                // compatibility details. The passcode flag is checked first, so when both are set
                // the compatibility text is not used.
                if (mAuracastHelper.isModifyAuracastCodeInProgress.get()) {
                    Log.i(TAG, "onAuracastStarted isModifyAuracastCodeInProgress");
                    if (data.getAuracastCode() == null) {
                        Log.i(TAG, "onAuracastStarted getAuracastCode is null");
                        toastDetails = mContext.getString(
                                R.string.auracast_start_unencrypted_stream_details);
                    }
                } else if (mAuracastHelper.isModifyCompatibilityInProgress.get()) {
                    Log.i(TAG, "onAuracastStarted isModifyCompatibilityInProgress");
                    toastDetails = mContext.getString(R.string.auracast_start_compatibility_change_details);
                }

                break;
            case AURACAST_STOPPED:
                Log.i(TAG, "onAuracastStarted AURACAST_STOPPED");
                toastTitle = mContext.getString(R.string.auracast_stop_success);
                break;
            case AURACAST_START_FAILED:
                Log.i(TAG, "onAuracastStarted AURACAST_START_FAILED");
                toastTitle = mContext.getString(R.string.auracast_start_fail);
                break;
            case AURACAST_STOP_FAILED:
                toastTitle = mContext.getString(R.string.auracast_stop_fail);
                break;
            case AURACAST_UPDATED:
                toastTitle = mContext.getString(R.string.auracast_update_success);
                toastDetails = mContext.getString(R.string.auracast_update_success_details);
                break;
            case AURACAST_UPDATE_FAILED:
                toastTitle = mContext.getString(R.string.auracast_update_fail);
                break;
            default:
                break;
        }
        // The refresh comes before the toast, so the screen already shows the new state when the
        // notification appears.
        mAuracastLayoutGetter.refreshView();
        showToast(toastTitle, toastDetails);
    }

    /**
     * Returns the same getter the toggles refresh, so a screen embedding it is redrawn after each
     * successful change.
     */
    @NonNull
    public Layout.LayoutGetter getAuracastLayoutGetter() {
        return mAuracastLayoutGetter;
    }

    @NonNull
    public Layout.BooleanGetter getAuracastBooleanGetter() {
        return mAuracastBooleanGetter;
    }

    /**
     * Requests the opposite of the switch's current state; the value is stored asynchronously and
     * the layout is refreshed only on success, while a failure is just logged and nothing is
     * redrawn.
     */
    public void toggleAuracast(@NonNull final Layout.Switch aSwitch) {
        if (aSwitch == null) {
            throw new NullPointerException("aSwitch is marked non-null but is null");
        }
        // The new value is the inverse of what the switch shows now, so a switch shown off
        // requests true.
        final boolean enable = !aSwitch.getSwitchState();
        Log.i(TAG, "Toggle Auracast " + enable);

        SettingHandler.UpdateSettingCallback callback = new SettingHandler.UpdateSettingCallback() {
            @Override
            public void onUpdateSuccess() {
                mAuracastLayoutGetter.refreshView();
            }

            @Override
            public void onUpdateFailed() {
                Log.e(TAG, "Toggle Auracast failed.");
            }
        };

        mAuracastSettingHandlers.getToggleSettingHandler().
            updateSettingAsync(mContext, enable, UpdateMode.GUI, callback);
    }

    /**
     * Same pattern as toggleAuracast, writing the encryption preference instead.
     */
    public void toggleEncryption(@NonNull final Layout.Switch aSwitch) {
        if (aSwitch == null) {
            throw new NullPointerException("aSwitch is marked non-null but is null");
        }
        final boolean enable = !aSwitch.getSwitchState();
        Log.i(TAG, "Toggle Encryption " + enable);

        SettingHandler.UpdateSettingCallback callback = new SettingHandler.UpdateSettingCallback() {
            @Override
            public void onUpdateSuccess() {
                mAuracastLayoutGetter.refreshView();
            }

            @Override
            public void onUpdateFailed() {
                Log.e(TAG, "Update Encrytion failed");
            }
        };

        // Success triggers a refresh, which rebuilds the layout and so adds or drops the passcode
        // action according to the helper's data.
        mAuracastSettingHandlers.getEncryptAuracastSettingHandler().
            updateSettingAsync(mContext, enable, UpdateMode.GUI, callback);
    }

    /**
     * Flips hearing-aid compatibility, first telling SamplingFrequencyManager about the new state
     * and then storing it asynchronously.
     */
    public void toggleHearingAidCompatibility(@NonNull final Layout.Switch aSwitch) {
        if (aSwitch == null) {
            throw new NullPointerException("aSwitch is marked non-null but is null");
        }

        final boolean newState = !aSwitch.getSwitchState();
        Log.i(TAG, "Toggle Hearing Aid Compatibility to: " + newState);

        // Runs before the setting is written and whether or not that write later succeeds, so the
        // frequency manager sees the requested state, not the stored one.
        SamplingFrequencyManager.getInstance(mContext).onHearingAidToggled(newState);

        SettingHandler.UpdateSettingCallback callback = new SettingHandler.UpdateSettingCallback() {
            @Override
            public void onUpdateSuccess() {
                Log.i(TAG, "Hearing Aid Compatibility update SUCCESS, enabled=" + newState);
                mAuracastLayoutGetter.refreshView();
            }

            @Override
            public void onUpdateFailed() {
                Log.e(TAG, "Update HearingAid Compatibility FAILED");
            }
        };

        Log.d(TAG,
                "Calling hearing aid compatibility handler updateSetting...");
        // The refresh in the success callback is the only redraw; a failed write leaves the switch
        // showing its previous state.
        mAuracastSettingHandlers.getHearingAidCompatibilitySettingHandler().
                updateSettingAsync(mContext, newState, UpdateMode.GUI, callback);
    }

    /**
     * Receives a new broadcast name from the name editor; the refresh at the end runs whether or
     * not a restart was started.
     */
    public final AuracastNameConfigurator.Listener mNameConfiguratorListener =
            new AuracastNameConfigurator.Listener() {
                @Override
                public void setAuracastName(String name) {
                    // Read by AuracastHelper.startAuracast as the broadcast name.
                    android.provider.Settings.Secure.putString(mContext.getContentResolver(), "auracast_name_setting", name);
                    // A running broadcast is stopped and restarted so the new name is applied.
                    if (mAuracastHelper.mAuracastData != null && mAuracastHelper.isAuracastStreaming()
                            && !mAuracastHelper.isModifySamplingFrequencyInProgress.get()) {
                        // This is the same flag handleSamplingFrequencySelection checks, so each
                        // path skips its own restart while the other's is pending, and a rename
                        // during a frequency change only stores the name.
                        mAuracastHelper.isModifySamplingFrequencyInProgress.set(true);
                        mAuracastHelper.stopAuracastWhenModifyIsInProgress(
                                mAuracastHelper.mAuracastData.getAuracastId());
                    }
                    mAuracastLayoutGetter.refreshView();
                }
            };

    /**
     * Receives a new passcode from the passcode editor.
     */
    public final AuracastCodeConfigurator.Listener mCodeConfiguratorListener =
            new AuracastCodeConfigurator.Listener() {
                @Override
                public void setAuracastCode(String code) {
                    // The helper carries out the change; no refresh happens here, the redraw comes
                    // later through onAuracastDataChanged.
                    mAuracastHelper.modifyAuracastCode(code);
                }
            };

    /**
     * Builds the entry for one paired LE audio device: a header titled with the given name,
     * showing online state and opening RemoteDetailsFragment, with one child getter listing
     * connect or disconnect, auto-join for Auracast categories, and unpair when supported. Every
     * argument is checked for null up front.
     */
    public Layout.LayoutTreeNode getAudioDevicesPairedRemoteLayout(@NonNull final Resources res,
            @NonNull final IDevice device, @NonNull final String title,
            @NonNull final BooleanSupplier showConfirmUnpairSupplier) {
            if (res == null) {
                throw new NullPointerException("res is marked non-null but is null");
            }
            if (device == null) {
                throw new NullPointerException("device is marked non-null but is null");
            }
            if (title == null) {
                throw new NullPointerException("title is marked non-null but is null");
            }
            if (showConfirmUnpairSupplier == null) {
                throw new NullPointerException(
                        "showConfirmUnpairSupplier is marked non-null but is null");
            }
            // The category name prefixes each key below, e.g. AURACAST gives
            // AURACAST_paired_device_key for the header.
            final IDevice.DeviceCategory category = device.getDeviceCategory();

            Log.d(TAG, "getAudioDevicesPairedRemoteLayout category " + category);
            // Builds the details fragment on demand, so connection and auto-join status are read
            // when it opens, not when the header is built.
            final Layout.DetailsProvider detailsProvider = new Layout.DetailsProvider() {
                @Override
                public Fragment createFragment(Layout.LayoutTreeNode node, int requestCode) {
                    // The supplier is evaluated each time a fragment is created, so the
                    // confirm-unpair choice reflects conditions at that moment.
                    RemoteDetailsFragment fragment =
                            RemoteDetailsFragment.newInstance(
                                    showConfirmUnpairSupplier.getAsBoolean());
                    fragment.mRemoteDeviceStatusResId =
                            mAuracastHelper.isDeviceConnected(device.getAddress()) ?
                                    R.string.device_connected :
                                    R.string.device_not_connected;
                    fragment.mAuracastAutojoinStatusResId =
                            mAuracastHelper.isAutoJoinEnabled(device.getAddress()) ?
                                    R.string.autojoin_enabled : R.string.autojoin_disabled;
                    fragment.mUnpairProgressResId = R.string.unpair_input_device;
                    fragment.mDevice = device;
                    // update runs after every field above is assigned, so it works with the device
                    // and the status ids just set.
                    fragment.update();

                    return fragment;
                }
            };

            // Each call rebuilds the actions from the helper's current connection and auto-join
            // state.
            final Layout.LayoutTreeNode mediaRemoteNode =
                    new Layout.LayoutGetter() {
                        @Override
                        @NonNull
                        public Layout get() {
                            Log.d(TAG, "displaying LE audio device" + device.isDeviceOnline());
                            Layout layout = new Layout();
                            final String address = device.getAddress();
                            final Bundle actionData = new Bundle();
                            actionData.putString("DEVICE_ADDRESS_KEY", address);

                            // Example: a connected device gets id 460 with disconnect title and
                            // details; a disconnected one gets 470 with connect texts.
                            int deviceActionId = mAuracastHelper.isDeviceConnected(address) ?
                                    460 :
                                    470;

                            // Example: AURACAST_HEARING_AID with a connected device gives
                            // AURACAST_HEARING_AID_disconnect_device_key.
                            final String deviceConnectKey = category.name() +
                                    (mAuracastHelper.isDeviceConnected(address) ?
                                            "_disconnect_device_key" :
                                            "_connect_device_key");

                            Layout.Action.Builder actionBuilder = new Layout.Action.Builder(res, -1,
                                    deviceActionId, deviceConnectKey);

                            actionBuilder.title(mAuracastHelper.isDeviceConnected(
                                    address) ? R.string.device_disconnect : R.string.device_connect);

                            Layout.Action action =
                                    ((Layout.Action.Builder) actionBuilder
                                            .detailsPane(
                                                    mAuracastHelper.isDeviceConnected(address) ?
                                                            R.string.disconnect_details :
                                                            R.string.connect_details))
                                            .mAction;

                            // Every action here shares this one Bundle, so the auto-join entry
                            // added later is also visible to the connect and unpair actions
                            // holding it.
                            action.mActionData = actionData;
                            action.mParent = null;
                            layout.mChildren.add(action);

                            // Auto-join applies only to the two Auracast categories; other LE
                            // audio devices get connect and, when supported, unpair.
                            if (category == IDevice.DeviceCategory.AURACAST || category ==
                                    IDevice.DeviceCategory.AURACAST_HEARING_AID) {
                                // AUTO_JOIN_KEY carries the on or off text for the current
                                // auto-join state to whichever action reads the bundle.
                                actionData.putString("AUTO_JOIN_KEY", res.getString(
                                                mAuracastHelper.isAutoJoinEnabled(
                                                        device.getAddress()) ?
                                                        R.string.automatically_join_auracast_on :
                                                        R.string.automatically_join_auracast_off));
                                final Layout.Action.Builder autoJoinAction =
                                        new Layout.Action.Builder(res, -1, 450,
                                                category.name() + "_auto_join_auracast");
                                autoJoinAction
                                        .title(R.string.automatically_join_auracast);
                                final Layout.Action.Builder autoJoinDetailsBuilder =
                                        (Layout.Action.Builder) autoJoinAction
                                                .detailsPane(R.string.auto_join_details);
                                // The negated test with swapped branches yields the same text as
                                // AUTO_JOIN_KEY: off when auto-join is disabled, on when enabled.
                                final String autoJoinDescription = autoJoinDetailsBuilder.mRes.getString(
                                        !mAuracastHelper.isAutoJoinEnabled(
                                                device.getAddress()) ?
                                                R.string.automatically_join_auracast_off :
                                                R.string.automatically_join_auracast_on);
                                autoJoinDetailsBuilder.description(
                                        new Layout.LiteralStringGetter(autoJoinDescription), null);
                                final Layout.Action autoJoin = autoJoinDetailsBuilder.mAction;
                                autoJoin.mActionData = actionData;
                                autoJoin.mParent = null;

                                layout.mChildren.add(autoJoin);
                            }

                            // Unpair, id 300, is added only for devices that report support for
                            // it.
                            if (device.supportsUnpairing()) {
                                Layout.Action.Builder unpairBuilder = new Layout.Action.Builder(res, -1,
                                        300, category.name() + "_unpair_device_key");
                                unpairBuilder.title(R.string.mm_device_unpair);
                                Layout.Action unpairAction = ((Layout.Action.Builder) unpairBuilder
                                        .detailsPane(R.string.unpair_details)).mAction;
                                unpairAction.mActionData = actionData;
                                unpairAction.mParent = null;
                                layout.mChildren.add(unpairAction);
                            }
                            return layout;
                        }
                    };
            // The header status comes from device.isDeviceOnline, while the child actions use the
            // helper's connection check.
            Layout.Header.Builder headerBuilder = new Layout.Header.Builder(5000, res,
                    category.name() + "_paired" + "_device_key");
            headerBuilder.title(title);
            headerBuilder.description(res.getString(device.isDeviceOnline()
                    ? R.string.device_connected : R.string.device_not_connected));
            Layout.Header header =
                    ((Layout.Header.Builder) headerBuilder.detailsPane(detailsProvider)).mHeader;
            // Linking parent and child attaches the getter node under the header; the actions
            // inside it keep a null parent.
            mediaRemoteNode.mParent = header;
            header.mChildren.add(mediaRemoteNode);
            return header;
        }

    /**
     * Stores a newly selected preferred sampling frequency and, once stored, restarts a streaming
     * broadcast. Selecting the current value returns at once with no write, refresh or restart.
     */
    public void handleSamplingFrequencySelection(final int value) {

        Log.i(TAG, "Handle Sampling Frequency Selection: " + value);

        // 1. Check if the new frequency is different from the current one
        int currentFrequency = (int) mAuracastSettingHandlers
                .getPreferredSamplingFrequencySettingHandler()
                .getSetting(mContext);
        // Example: with 2 stored, selecting 2 returns here, while selecting 3 goes on to the
        // asynchronous write.
        if (currentFrequency == value) {
            Log.i(TAG, "Selected frequency is same as current frequency, no change needed");
            return;
        }

        // 2. Define callback for setting update completion
        SettingHandler.UpdateSettingCallback callback = new SettingHandler.UpdateSettingCallback() {
            @Override
            public void onUpdateSuccess() {
                Log.i(TAG, "Sampling frequency updated successfully, restarting Auracast");
                final String helperTag = AuracastHelper.TAG;
                Log.i(helperTag, "modifySamplingFrequency");
                // After a successful write there are four outcomes: no broadcast data only logs an
                // error; a pending modification skips the restart; a streaming broadcast sets the
                // flag and is stopped; an idle broadcast is left alone. The layout is refreshed in
                // all four.
                if (mAuracastHelper.mAuracastData == null) {
                    Log.e(helperTag, "modifySamplingFrequency mAuracastData is null");
                } else {
                    AtomicBoolean modifyInProgress =
                            mAuracastHelper.isModifySamplingFrequencyInProgress;
                    // The flag is shared with the name listener, so a pending rename restart also
                    // blocks this one.
                    if (modifyInProgress.get()) {
                        Log.e(helperTag, "modifySamplingFrequency modification is already in progress");
                    } else if (mAuracastHelper.isAuracastStreaming()) {
                        // Stop the running stream so the new sampling frequency can be applied
                        Log.i(helperTag, "Auracast is streaming, stopping to apply new sampling frequency");
                        modifyInProgress.set(true);
                        mAuracastHelper.stopAuracastWhenModifyIsInProgress(
                                mAuracastHelper.mAuracastData.getAuracastId());
                    } else {
                        Log.i(helperTag, "Auracast is not streaming, no need to restart");
                    }
                }
                // Update the UI to reflect the new setting
                mAuracastLayoutGetter.refreshView();
            }

            @Override
            public void onUpdateFailed() {
                Log.e(TAG, "Failed to update sampling frequency, not restarting Auracast");
            }
        };

        // 3. Update the setting (this will trigger the callback when complete)
        mAuracastSettingHandlers.getPreferredSamplingFrequencySettingHandler()
                .updateSettingAsync(mContext, value, UpdateMode.GUI, callback);
    }

    /**
     * Publishes a five-second toast card under the AuracastNotification tag with the Bluetooth
     * settings icon; both strings must be non-null, and empty ones are passed on as they are.
     */
    private void showToast(@NonNull final String title, @NonNull final String details) {
            if (title == null) {
                throw new NullPointerException("title is marked non-null but is null");
            }
            if (details == null) {
                throw new NullPointerException("details is marked non-null but is null");
            }

            int duration_secs = 5;

            ToastNotificationModel notificationCard =
                    new ToastNotificationModel(title, details, duration_secs,
                            "AuracastNotification", R.drawable.ic_settings_bluetooth2, 2);
            Utils.publishNotification(notificationCard, mContext);
    }

    /**
     * Builds a two-button dialog on the given view's context and returns it already shown. The
     * cancel listener is attached only when one is given; the button listeners are passed to the
     * builder as they are.
     */
    public static android.app.AlertDialog showAlertDialog(final View viewParent, String title,
                                                          String message, String posBtnMessage,
                                                          String negBtnMessage,
                                                          DialogInterface.OnClickListener
                                                                  onPosBtnClickListener,
                                                          DialogInterface.OnClickListener
                                                                  onNegBtnClickListener,
                                                          DialogInterface.OnCancelListener
                                                                  onCancelBtnClickListener

    ) {
        Log.i(TAG, "showAlertDialog");
        Context ctx = viewParent.getContext();
        // Each button label is paired with its own listener, so the positive label runs
        // onPosBtnClickListener and the negative label onNegBtnClickListener.
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(posBtnMessage, onPosBtnClickListener)
                .setNegativeButton(negBtnMessage, onNegBtnClickListener)
                .create();

        if (onCancelBtnClickListener != null) {
            alertDialog.setOnCancelListener(onCancelBtnClickListener);
        }
        // Focus is moved to the positive button, button1, only after show, once the dialog's views
        // exist.
        alertDialog.show();
        ((TextView) alertDialog.findViewById(android.R.id.button1)).requestFocus();

        return alertDialog;
    }
}
