/*
 * Coordinates the OTA audio type and video description volume screens. It holds the context, the
 * two setting handlers, a secure settings helper, and the getters that build and read the layout,
 * each of which keeps a back reference to this object. User actions arrive through
 * onToggleSwitchAudioType, onSelectItemAudioType and onSelectionItemClicked, which write the
 * chosen value through a handler asynchronously. Success callbacks adjust the secure settings
 * flags where needed and call refreshViews, which asks every getter to rebuild or reread from the
 * handlers. Volume ids 101 to 103 map to their stored strings through a bidirectional map filled
 * in the static block.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.OtaAudioTypeHandler;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.sol.connector.SettingItem;
import com.google.common.collect.HashBiMap;

import java.util.Objects;

import lombok.NonNull;

public final class OtaVideoDescriptionLayout {
    public static final String TAG = Utils.getSafeTag("OtaVideoDescriptionLayout");
    /**
     * Maps the volume selection ids 101, 102 and 103 to LOW, MEDIUM and HIGH; its inverse view
     * turns a stored string back into the id to preselect.
     */
    public static final HashBiMap VIDEO_DESCRIPTION_ID_VALUES_MAP = HashBiMap.create();
    @NonNull
    public final Context mContext;
    @NonNull
    public final AudioTypeLayoutGetter mOtaAudioToggleHeaderGetter;
    @NonNull
    public final VideoDescriptionLayoutGetter mLayoutGetter;
    @NonNull
    public final NormalAudioBooleanGetter mNormalAudioBooleanGetter;
    @NonNull
    public final AudioDescriptionBooleanGetter mOtaAudioDescriptionBooleanGetter;
    /**
     * Filled by AudioTypeLayoutGetter on its first successful lookup and stays null while the live
     * setting item cannot be obtained.
     */
    public SettingItem<String> mAudioTypeSettingItem;
    @NonNull
    public final SpokenSubtitlesBooleanGetter mSpokenSubtitlesBooleanGetter;
    /**
     * Reads and writes the OTA audio type string that every boolean getter compares against the
     * mapped enum values.
     */
    public final SettingHandler<String> mAudioTypeSettingHandler;
    @NonNull
    public final AudioDescriptionAndSpokenSubtitlesBooleanGetter mAudioDescriptionAndSpokenSubtitleBooleanGetter;
    /**
     * Reads and writes the video description volume string, expected to be one of the map's
     * values.
     */
    public final SettingHandler<String> mDescriptiveTrackHandler;
    public final SecureSettingsHelper mSecureSettingsHelper;

    public OtaVideoDescriptionLayout(@NonNull Context context) {
        // The getters are created before context is checked; their constructors shown here only
        // store this reference, so nothing reads the context yet.
        mOtaAudioToggleHeaderGetter = new AudioTypeLayoutGetter(this);
        mLayoutGetter = new VideoDescriptionLayoutGetter(this);
        mNormalAudioBooleanGetter = new NormalAudioBooleanGetter(this);
        mOtaAudioDescriptionBooleanGetter = new AudioDescriptionBooleanGetter(this);
        mSpokenSubtitlesBooleanGetter = new SpokenSubtitlesBooleanGetter(this);
        mAudioDescriptionAndSpokenSubtitleBooleanGetter = new AudioDescriptionAndSpokenSubtitlesBooleanGetter(this);
        // Enforces the @NonNull contract: a null context throws before any handler or helper is
        // looked up.
        if (context == null) {
            throw new NullPointerException("context is marked non-null but is null");
        } else {
            mContext = context;
            mAudioTypeSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.OTA_AUDIO_TYPE);
            mDescriptiveTrackHandler =
                    SettingHandlerFactory.getInstance().getHandler(SettingKey.OTA_VIDEO_DESCRIPTIVE_TRACK);
            mSecureSettingsHelper = new SecureSettingsHelper(context);
        }
    }

    /**
     * Builds the low / medium / high selection group for the video description volume,
     * preselecting the stored value (low if unknown).
     */
    public static Layout.SelectionGroup createVideoDescriptionSelectionGroup(OtaVideoDescriptionLayout layout) {
        Context context = layout.mContext;
        Resources res = context.getResources();
        Layout.SelectionGroup.Builder builder = new Layout.SelectionGroup.Builder(3);
        // For example, a stored "MEDIUM" maps back to 102, which is preselected, while a value
        // missing from the map falls back to 101, the low entry.
        String setting = layout.mDescriptiveTrackHandler.getSetting(context);
        int initialId = (Integer) VIDEO_DESCRIPTION_ID_VALUES_MAP.inverse().getOrDefault(setting, 101);
        builder.mSetInitialId = true;
        builder.mInitialId = initialId;
        // These ids must match the map's keys so that onSelectionItemClicked can turn a clicked id
        // back into its stored string.
        builder.add(101, res.getString(R.string.video_description_value_low),
                res.getString(R.string.video_description_details_low), "video_description_low_key");
        builder.add(102, res.getString(R.string.video_description_value_medium),
                res.getString(R.string.video_description_details_medium), "video_description_medium_key");
        builder.add(103, res.getString(R.string.video_description_value_high),
                res.getString(R.string.video_description_details_high), "video_description_high_key");
        return builder.build();
    }

    /**
     * Builds a switch whose title and details come from the given string resources and whose on
     * state comes from getter; the events flag is enabled for every switch made here.
     */
    public static Layout.Switch createSwitch(OtaVideoDescriptionLayout layout, int switchId, String key,
            int titleRes, int detailsRes, Layout.BooleanGetter getter) {
        Resources res = layout.mContext.getResources();
        Layout.Switch.Builder builder = new Layout.Switch.Builder(switchId, res, key);
        builder.title(titleRes);
        Layout.Switch.Builder detailsBuilder = (Layout.Switch.Builder) builder.detailsPane(detailsRes);
        detailsBuilder.switchState(getter);
        return ((Layout.Switch.Builder) detailsBuilder.enableCevicheEvents(true)).mSwitch;
    }

    /**
     * Captures the switch state now, before the update runs, so the metric still shows the right
     * old and new values when the async result arrives. For example, captured false gives old "OFF"
     * and new "ON".
     */
    private SettingHandler.UpdateSettingCallback getSpokenSubtitlesUpdateCallback(@NonNull Layout.Switch aSwitch) {
        if (aSwitch == null) {
            throw new NullPointerException("aSwitch is marked non-null but is null");
        } else {
            boolean currentUiSetting = aSwitch.getSwitchState();
            return new SettingHandler.UpdateSettingCallback() {
                public void onUpdateSuccess() {
                    // Turning on spoken subtitles turns audio description off in secure settings,
                    // the reverse of what AudioDescriptionUpdateCallback writes.
                    OtaVideoDescriptionLayout.this.mSecureSettingsHelper.putInt(1,
                            "accessibility_spoken_subtitles_enabled");
                    OtaVideoDescriptionLayout.this.mSecureSettingsHelper.putInt(0,
                            "com.amazon.tv.settings.accesibility.ota.channels.audio_description");
                    OtaVideoDescriptionLayout.this.refreshViews();
                    Context context = OtaVideoDescriptionLayout.this.mContext;
                    String oldValue = currentUiSetting ? "ON" : "OFF";
                    String newValue = currentUiSetting ? "OFF" : "ON";
                    String metricName = "accessSelectionType";
                    String metricProp = "accessSelectionCounter";
                    MinervaMetricHelper.recordChangeMetric(context, "7x3sbgru", "0z7c/2/02330400", oldValue,
                            newValue, metricName, ((Layout.LayoutTreeNode) aSwitch).mMetricName, metricProp);
                }

                public void onUpdateFailed() {
                    SLog.e(OtaVideoDescriptionLayout.TAG, "spoken subtitles setting update failed.");
                }
            };
        }
    }

    private void updateSettingForAudioType(@NonNull Layout.Switch aSwitch, OtaAudioTypeHandler.AudioType audioType) {
        if (aSwitch == null) {
            throw new NullPointerException("aSwitch is marked non-null but is null");
        } else {
            String audioTypeSetting;
            // Toggle rule: a switch that is on when clicked writes normal, and one that is off
            // writes its own type. For example, clicking the spoken subtitles switch while it is
            // on writes the normal value and so gets NormalAudioUpdateCallback.
            if (aSwitch.getSwitchState()) {
                audioTypeSetting = OtaAudioTypeHandler.AUDIO_TYPE_SOL_FOS_MAP
                        .get(OtaAudioTypeHandler.AudioType.AUDIO_TYPE_NORMAL);
            } else {
                audioTypeSetting = OtaAudioTypeHandler.AUDIO_TYPE_SOL_FOS_MAP.get(audioType);
            }

            SettingHandler.UpdateSettingCallback updateCallback;
            // The callback is chosen by the value being written, not by the switch, so turning any
            // switch off clears both secure flags. Values matching none of the three literals are
            // logged and passed on with a null callback.
            if (Objects.equals(audioTypeSetting, "AUDIO_DESC")) {
                updateCallback = new AudioDescriptionUpdateCallback(this);
            } else if (Objects.equals(audioTypeSetting, "SPOKEN_SUBS")) {
                updateCallback = this.getSpokenSubtitlesUpdateCallback(aSwitch);
            } else if (Objects.equals(audioTypeSetting, "NORMAL")) {
                updateCallback = new NormalAudioUpdateCallback(this);
            } else {
                String message = "Unknown audio type: " + audioType;
                SLog.e(TAG, message);
                updateCallback = null;
            }

            this.mAudioTypeSettingHandler.updateSettingAsync(this.mContext, audioTypeSetting, UpdateMode.GUI, updateCallback);
        }
    }

    /**
     * Writes the volume string for a selection id from 101 to 103 through the descriptive track
     * handler and refreshes the views on success. Any other id has no map entry, so it is reported
     * through Log.wtf when SLog allows level 7, and nothing is written.
     */
    public final void onSelectionItemClicked(final int id) {
        SettingHandler.UpdateSettingCallback updateCallback = new SettingHandler.UpdateSettingCallback() {
            public void onUpdateSuccess() {
                refreshViews();
            }

            public void onUpdateFailed() {
                SLog.e(TAG, "Failed to update ota video description setting.");
            }
        };

        String value = (String) VIDEO_DESCRIPTION_ID_VALUES_MAP.get(id);
        if (value == null) {
            if (SLog.isLoggable(7, TAG)) {
                Log.wtf(TAG, "Unknown video description id.");
            }
            return;
        }

        mDescriptiveTrackHandler.updateSettingAsync(mContext, value, UpdateMode.GUI, updateCallback);
    }

    public void onToggleSwitchAudioType(@NonNull Layout.Switch aSwitch) {
        if (aSwitch == null) {
            throw new NullPointerException("aSwitch is marked non-null but is null");
        } else {
            // Dispatches on the switch node id: 61, 62 and 63 are matched directly and 6 in the
            // default branch, and any other id is only logged. Views refresh right after the write
            // starts, and the callbacks refresh them again on success.
            switch (aSwitch.mNodeId) {
                case 61:
                    this.updateSettingForAudioType(aSwitch, OtaAudioTypeHandler.AudioType.AUDIO_TYPE_AUDIO_DESCRIPTION);
                    break;
                case 62:
                    this.updateSettingForAudioType(aSwitch, OtaAudioTypeHandler.AudioType.AUDIO_TYPE_NORMAL);
                    break;
                case 63:
                    this.updateSettingForAudioType(aSwitch,
                            OtaAudioTypeHandler.AudioType.AUDIO_TYPE_AUDIO_DESCRIPTION_AND_SPOKEN_SUBTITLES);
                    break;
                default:
                    // 6 is the spoken subtitles switch
                    if (aSwitch.mNodeId == 6) {
                        this.updateSettingForAudioType(aSwitch, OtaAudioTypeHandler.AudioType.AUDIO_TYPE_SPOKEN_SUBTITLES);
                    } else {
                        String message = "Invalid switchId: " + aSwitch.mNodeId;
                        SLog.i(TAG, message);
                    }
            }

            this.refreshViews();
        }
    }

    /**
     * Selection ids of the audio type group (API 34 and later): 62 normal, 61 audio description,
     * 6 spoken subtitles, 63 both. The chosen type is written and the views refresh on success.
     */
    public void onSelectItemAudioType(int id) {
        OtaAudioTypeHandler.AudioType audioType;
        switch (id) {
            case 61:
                audioType = OtaAudioTypeHandler.AudioType.AUDIO_TYPE_AUDIO_DESCRIPTION;
                break;
            case 6:
                audioType = OtaAudioTypeHandler.AudioType.AUDIO_TYPE_SPOKEN_SUBTITLES;
                break;
            case 63:
                audioType = OtaAudioTypeHandler.AudioType.AUDIO_TYPE_AUDIO_DESCRIPTION_AND_SPOKEN_SUBTITLES;
                break;
            case 62:
                audioType = OtaAudioTypeHandler.AudioType.AUDIO_TYPE_NORMAL;
                break;
            default:
                SLog.i(TAG, "Invalid audio type id: " + id);
                return;
        }
        // Selections always use AudioTypeUpdateCallback, which only refreshes views; the secure
        // settings flags and the volume reset written by the toggle callbacks are not applied on
        // this path.
        this.mAudioTypeSettingHandler.updateSettingAsync(this.mContext,
                OtaAudioTypeHandler.AUDIO_TYPE_SOL_FOS_MAP.get(audioType), UpdateMode.GUI,
                new AudioTypeUpdateCallback(this));
    }

    /**
     * Refreshes all six getters, the four boolean getters and both layout getters, whose get
     * methods reread the values stored in the handlers.
     */
    public final void refreshViews() {
        this.mNormalAudioBooleanGetter.refreshView();
        this.mAudioDescriptionAndSpokenSubtitleBooleanGetter.refreshView();
        this.mSpokenSubtitlesBooleanGetter.refreshView();
        this.mOtaAudioDescriptionBooleanGetter.refreshView();
        this.mOtaAudioToggleHeaderGetter.refreshView();
        this.mLayoutGetter.refreshView();
    }

    static {
        VIDEO_DESCRIPTION_ID_VALUES_MAP.put(101, "LOW");
        VIDEO_DESCRIPTION_ID_VALUES_MAP.put(102, "MEDIUM");
        VIDEO_DESCRIPTION_ID_VALUES_MAP.put(103, "HIGH");
    }
}
