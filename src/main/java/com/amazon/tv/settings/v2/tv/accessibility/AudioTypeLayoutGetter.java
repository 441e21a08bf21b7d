/*
 * Builds the inner layout of audio type choices for OTA channels from the live TV audio type
 * setting item, which it fetches and caches on the owner. On API 34 and later with a supported
 * item it offers one selection group, whose initial id comes from the owner's boolean getters.
 * Otherwise it offers separate toggle switches. In both forms an option appears only when the item
 * lists its enumeration value or, for audio description and spoken subtitles, a device check
 * allows it. A volume selection header is added while audio description alone is the stored type.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.res.Resources;
import android.os.Build;

import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.LiveTv;
import com.google.common.collect.LayoutBuilders;

import java.util.ArrayList;

import lombok.NonNull;

public final class AudioTypeLayoutGetter extends Layout.LayoutGetter {
    public final OtaVideoDescriptionLayout owner;

    @NonNull
    public Layout get() {
        SettingItem<String> item;
        // Cached on the owner so later refreshes reuse the item; a null result leaves the field
        // null, and the next call tries again.
        if (owner.mAudioTypeSettingItem == null) {
            owner.mAudioTypeSettingItem = LiveSettingManagerUtil.getSettingItem(LiveTv.AUDIO_TYPE);
        }

        // An unsupported item is treated like a missing one, so the toggle branch runs and every
        // enumeration check there first tests item for null.
        if (owner.mAudioTypeSettingItem != null && owner.mAudioTypeSettingItem.isSupported()) {
            item = owner.mAudioTypeSettingItem;
        } else {
            item = null;
        }

        Resources res = owner.mContext.getResources();
        Layout layout = new Layout();
        boolean isAndroid14 = Build.VERSION.SDK_INT >= 34;
        ArrayList<Layout.LayoutTreeNode> otaToggleSwitches = layout.mChildren;
        // Both the SDK level and support must hold; for example, API 33 with a supported item
        // still gets toggle switches.
        if (isAndroid14 && item != null && LiveSettingManagerUtil.getSettingItem(LiveTv.AUDIO_TYPE).isSupported()) {
            SLog.d(OtaVideoDescriptionLayout.TAG, "Using selection group for OTA audio type setting.");
            Resources settingResource = owner.mContext.getResources();
            Layout.SelectionGroup.Builder audioTypeSelectionBuilder = new Layout.SelectionGroup.Builder(4);

            int currentSetting;
            // Normal is checked first, then audio description, spoken subtitles and the combined
            // type. If none matches, for example with an unexpected stored value, the group
            // preselects 62, the normal entry.
            if (!owner.mNormalAudioBooleanGetter.get()) {
                if (owner.mOtaAudioDescriptionBooleanGetter.get()) {
                    currentSetting = 61;
                } else if (owner.mSpokenSubtitlesBooleanGetter.get()) {
                    currentSetting = 6;
                } else if (owner.mAudioDescriptionAndSpokenSubtitleBooleanGetter.get()) {
                    currentSetting = 63;
                } else {
                    currentSetting = 62;
                }
            } else {
                currentSetting = 62;
            }

            audioTypeSelectionBuilder.mSetInitialId = true;
            audioTypeSelectionBuilder.mInitialId = currentSetting;
            if (item.getEnumerations().contains("NORMAL")) {
                audioTypeSelectionBuilder.add(62, settingResource.getString(R.string.title_normal_audio_type_setting),
                        settingResource.getString(R.string.details_normal_audio_type_setting),
                        "ota_audio_description_switch_key");
            }

            // Audio description is offered when the item lists it or when the device-level check
            // passes, even if the item's enumerations omit it.
            if (item.getEnumerations().contains("AUDIO_DESC") ||
                    Utils.isOtaVideoDescriptionSettingSupported(owner.mContext)) {
                audioTypeSelectionBuilder.add(61, settingResource.getString(R.string.title_video_description_setting),
                        settingResource.getString(R.string.details_ota_video_description_setting),
                        "ota_audio_description_switch_key");
            }

            // Spoken subtitles likewise fall back to the device capability check when the item
            // does not list them.
            if (item.getEnumerations().contains("SPOKEN_SUBS") ||
                    DeviceInfo.getInstance().mDeviceCapabilityProvider.isSupported(Capability.SPOKEN_SUBTITLES)) {
                audioTypeSelectionBuilder.add(6, settingResource.getString(R.string.title_spoken_subtitles_setting),
                        settingResource.getString(R.string.details_spoken_subtitles_setting), "spoken_subtitles_key");
            }

            // The combined type has no device fallback and appears only when the item lists it.
            if (item.getEnumerations().contains("AUDIO_DESC+SPOKEN_SUBS")) {
                audioTypeSelectionBuilder.add(63,
                        settingResource.getString(R.string.title_audio_description_and_spoken_subtitles_setting),
                        settingResource.getString(R.string.details_audio_description_and_spoken_subtitles_setting),
                        "ota_audio_description_switch_key");
            }

            Layout.SelectionGroup audioTypes = audioTypeSelectionBuilder.build();
            Layout.Header audioTypeSelectionHeader = LayoutBuilders.headerBuilder(-1,
                    res, "ota_audio_description_switch_key", R.string.title_audio_type_setting,
                    R.string.details_audio_type_setting).mHeader;
            audioTypeSelectionHeader.setSelectionGroup(audioTypes);
            // The parent is cleared before the header goes into this layout's children, as is done
            // for every header these getters build.
            audioTypeSelectionHeader.mParent = null;
            otaToggleSwitches.add(audioTypeSelectionHeader);
            // The volume group appears only while audio description alone is stored; the combined
            // type does not show it.
            if (owner.mOtaAudioDescriptionBooleanGetter.get()) {
                Layout.SelectionGroup volumes = OtaVideoDescriptionLayout.createVideoDescriptionSelectionGroup(owner);
                Layout.Header volumeHeader = LayoutBuilders.headerBuilder(-1,
                        res, "ota_video_description_type_key", R.string.title_ota_audio_description_volume,
                        R.string.details_ota_audio_description_volume).mHeader;
                volumeHeader.setSelectionGroup(volumes);
                volumeHeader.mParent = null;
                otaToggleSwitches.add(volumeHeader);
            }
        } else {
            SLog.d(OtaVideoDescriptionLayout.TAG, "Using toggle switches for OTA audio type setting.");
            // Item may be null here, so each enumeration check tests it first.
            if (item != null && item.getEnumerations().contains("NORMAL")) {
                layout.add(OtaVideoDescriptionLayout.createSwitch(owner, 62, "ota_audio_description_switch_key",
                        R.string.title_normal_audio_type_setting, R.string.details_normal_audio_type_setting,
                        owner.mNormalAudioBooleanGetter));
            }

            if ((item != null && item.getEnumerations().contains("AUDIO_DESC")) ||
                    Utils.isOtaVideoDescriptionSettingSupported(owner.mContext)) {
                // This switch is built inline rather than through createSwitch, so it has no
                // enableCevicheEvents call, unlike the other switches.
                Layout.Switch.Builder audioDescriptionSwitchBuilder = new Layout.Switch.Builder(61, res,
                        "ota_audio_description_switch_key");
                audioDescriptionSwitchBuilder.title(R.string.title_video_description_setting);
                Layout.Switch.Builder detailsBuilder = (Layout.Switch.Builder) audioDescriptionSwitchBuilder
                        .detailsPane(R.string.details_ota_video_description_setting);
                detailsBuilder.switchState(owner.mOtaAudioDescriptionBooleanGetter);
                layout.add(detailsBuilder.mSwitch);
            }

            // Placed right after the audio description switch and ahead of spoken subtitles, so
            // the volume choice sits under the option it belongs to.
            if (owner.mOtaAudioDescriptionBooleanGetter.get()) {
                Layout.SelectionGroup volumes = OtaVideoDescriptionLayout.createVideoDescriptionSelectionGroup(owner);
                Layout.Header volumeHeader = LayoutBuilders.headerBuilder(-1,
                        res, "ota_video_description_type_key", R.string.title_ota_audio_description_volume,
                        R.string.details_ota_audio_description_volume).mHeader;
                volumeHeader.setSelectionGroup(volumes);
                volumeHeader.mParent = null;
                otaToggleSwitches.add(volumeHeader);
            }

            if ((item != null && item.getEnumerations().contains("SPOKEN_SUBS")) ||
                    DeviceInfo.getInstance().mDeviceCapabilityProvider.isSupported(Capability.SPOKEN_SUBTITLES)) {
                layout.add(OtaVideoDescriptionLayout.createSwitch(owner, 6, "spoken_subtitles_key",
                        R.string.title_spoken_subtitles_setting, R.string.details_spoken_subtitles_setting,
                        owner.mSpokenSubtitlesBooleanGetter));
            }

            if (item != null && item.getEnumerations().contains("AUDIO_DESC+SPOKEN_SUBS")) {
                layout.add(OtaVideoDescriptionLayout.createSwitch(owner, 63, "ota_audio_description_switch_key",
                        R.string.title_audio_description_and_spoken_subtitles_setting,
                        R.string.details_audio_description_and_spoken_subtitles_setting,
                        owner.mAudioDescriptionAndSpokenSubtitleBooleanGetter));
            }
        }

        return layout;
    }

    public AudioTypeLayoutGetter(final OtaVideoDescriptionLayout owner) {
        super();
        this.owner = owner;
    }
}
