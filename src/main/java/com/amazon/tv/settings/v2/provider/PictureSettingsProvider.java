/*
 * Serves four picture settings (video resolution, color depth, color format and dynamic range) to
 * the settings framework, with one handler object per setting. A read request is answered by
 * asking each matching handler for its current value and its list widget. A write request passes
 * the chosen action id to that handler's apply method and turns the boolean result into a status.
 * The handlers are created in onCreate and cleaned up in onDestroy, so both request paths depend
 * on onCreate having run first. Two package-visible static helpers build a list widget and
 * re-apply the committed HDMI resolution.
 */
package com.amazon.tv.settings.v2.provider;

import android.content.Context;
import android.util.Log;

import com.amazon.android.service.hdmi.util.HDMIResolutionMap;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.tv.display_sounds.AmazonHdmiServiceManagerWrapper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingsframework.GetChildrenSettingsInputData;
import com.amazon.tv.settingsframework.GetChildrenSettingsOutputData;
import com.amazon.tv.settingsframework.GetSettingsInputData;
import com.amazon.tv.settingsframework.GetSettingsOutputData;
import com.amazon.tv.settingsframework.SetSettingsInputData;
import com.amazon.tv.settingsframework.SetSettingsOutputData;
import com.amazon.tv.settingsframework.enums.Status;
import com.amazon.tv.settingsframework.enums.UiUpdateType;
import com.amazon.tv.settingsframework.enums.Visibility;
import com.amazon.tv.settingsframework.models.GetSettingInput;
import com.amazon.tv.settingsframework.models.GetSettingOutput;
import com.amazon.tv.settingsframework.models.ListWidget;
import com.amazon.tv.settingsframework.models.SetSettingInput;
import com.amazon.tv.settingsframework.models.SetSettingOutput;
import com.amazon.tv.settingsframework.models.SettingOptionValues;
import com.amazon.tv.settingsframework.provider.SettingsProviderService;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

public class PictureSettingsProvider extends SettingsProviderService {
    public static final String TAG = Utils.getSafeTag("PictureSettingsProvider");
    /**
     * Each handler is null until onCreate assigns it, and the get, set and onDestroy paths
     * dereference them without checking.
     */
    public VideoResolutionHandler videoResolutionHandler;
    public ColorDepthHandler colorDepthHandler;
    public ColorFormatHandler colorFormatHandler;
    public DynamicRangeHandler dynamicRangeHandler;

    /**
     * Registration does nothing; requests are answered as they arrive.
     */
    @Override
    public final void registerListener() {
    }

    @Override
    public final void deregisterListener() {
    }

    @Override
    public final GetChildrenSettingsOutputData getChildrenSettingsData(GetChildrenSettingsInputData inputData) {
        GetChildrenSettingsOutputData.Builder outputBuilder = new GetChildrenSettingsOutputData.Builder();
        return outputBuilder.build();
    }

    @Override
    public final GetSettingsOutputData getSettingsData(GetSettingsInputData inputData) {
        ArrayList<GetSettingOutput> settingsOptionList = getSettingsOutput(inputData);
        GetSettingsOutputData.Builder dataBuilder = new GetSettingsOutputData.Builder();
        dataBuilder.mSettingOuputList = settingsOptionList;
        return dataBuilder.build();
    }

    /**
     * Builds one output per recognised setting id, in request order, and silently skips unknown
     * ids. For example, a request for "pq_color_depth" and "foo" yields a single output.
     */
    private ArrayList<GetSettingOutput> getSettingsOutput(GetSettingsInputData inputData) {
        ArrayList<GetSettingOutput> outputs = new ArrayList<>();

        for (GetSettingInput input : inputData.mSettingInputList) {
            Optional<PictureQualitySettingId> settingId =
                    PictureQualitySettingId.fromValue(input.mSettingId);

            if (!settingId.isPresent()) {
                continue;
            }

            GetSettingOutput.Builder builder = new GetSettingOutput.Builder();
            // These defaults are overwritten by whichever switch branch runs; visibility changes
            // only in the color-depth branch.
            Visibility visibility = Visibility.VISIBLE;
            String settingValue = "";
            ListWidget widget = null;

            PictureQualitySettingId id = settingId.get();
            String id_str = input.mSettingId;

            switch (id) {
                case VIDEO_RESOLUTION -> {
                    settingValue = videoResolutionHandler.getCurrentResolution();
                    widget = videoResolutionHandler.getVideoResolutionListWidget();
                }
                case COLOR_DEPTH -> {
                    settingValue = colorDepthHandler.getCurrentColorDepth();
                    widget = colorDepthHandler.getColorDepthListWidget();

                    // The value and widget are still filled in when hidden; only the visibility
                    // flag changes.
                    if (!DeviceInfo.getInstance().deviceSupportsColorDepthChanges()) {
                        visibility = Visibility.HIDDEN;
                    }
                }
                case COLOR_FORMAT -> {
                    settingValue = colorFormatHandler.getCurrentColorFormat();
                    widget = colorFormatHandler.getColorFormatListWidget();
                }
                case DYNAMIC_RANGE -> {
                    settingValue = dynamicRangeHandler.getCurrentDynamicRange();
                    widget = dynamicRangeHandler.getDynamicRangeListWidget();
                }
            }

            // The original request string is echoed back; it always equals the enum's value
            // because fromValue matched it exactly.
            builder.mSettingId = id_str;
            builder.mVisibility = visibility;
            builder.mValue = settingValue;
            builder.mWidget = widget;
            outputs.add(builder.build());
        }

        return outputs;
    }

    @Override
    public final SetSettingsOutputData setSettingsValue(SetSettingsInputData inputData) {
        ArrayList<SetSettingOutput> outputData = new ArrayList<>();

        // Unknown setting ids are skipped here too, so the output list can be shorter than the
        // input list.
        for (SetSettingInput input : inputData.mSetSettingInputList) {
            Optional<PictureQualitySettingId> settingId =
                    PictureQualitySettingId.fromValue(input.mSettingId);

            if (!settingId.isPresent()) {
                continue;
            }

            SetSettingOutput.Builder builder = new SetSettingOutput.Builder();
            PictureQualitySettingId id = settingId.get();
            // Stays false unless the matching handler's apply call returns true.
            boolean res = false;
            String optionId = input.mChosenActionId;

            switch (id) {
                case VIDEO_RESOLUTION -> {
                    res = videoResolutionHandler.applyNewResolution(optionId);
                }
                case COLOR_DEPTH -> {
                    res = colorDepthHandler.applyColorDepth(optionId);
                }
                case COLOR_FORMAT -> {
                    res = colorFormatHandler.applyColorFormat(optionId);
                }
                case DYNAMIC_RANGE -> {
                    res = dynamicRangeHandler.applyDynamicRange(optionId);
                }
            }

            // The output's setting id field receives the chosen action id, not the setting id
            // string.
            builder.mSettingId = optionId;
            // UPDATE_VALUE lets the framework refresh the shown value after a successful apply; a
            // failure leaves the UI unchanged.
            if (res) {
                builder.mStatus = Status.SUCCESS;
                builder.mUiUpdateType = UiUpdateType.UPDATE_VALUE;
            } else {
                builder.mStatus = Status.FAILURE;
                builder.mUiUpdateType = UiUpdateType.NO_UPDATE;
            }
            SetSettingOutput setSettingOutput = builder.build();

            outputData.add(setSettingOutput);
        }

        SetSettingsOutputData.Builder outputBuilder = new SetSettingsOutputData.Builder();

        outputBuilder.mSetSettingOutputList = outputData;
        return outputBuilder.build();
    }

    @Override
    public final void onCreate() {
        Log.d(TAG, "onCreate");
        // The base service is initialised before the handlers, which each receive this service as
        // their context.
        super.onCreate();

        videoResolutionHandler = new VideoResolutionHandler(this);
        colorDepthHandler = new ColorDepthHandler(this);
        colorFormatHandler = new ColorFormatHandler(this);
        dynamicRangeHandler = new DynamicRangeHandler(this);
    }

    @Override
    public final void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        // All four handlers must be non-null here, which holds only if onCreate completed.
        videoResolutionHandler.cleanUp();
        colorDepthHandler.cleanUp();
        colorFormatHandler.cleanUp();
        dynamicRangeHandler.cleanUp();
    }

    /**
     * A list widget for one picture setting, offering the options in the given order; each label
     * goes with the action id at the same position.
     */
    static ListWidget buildListWidget(Context context, PictureQualitySettingId settingId, int titleResId,
            List<String> actionIds, List<String> labels) {
        // Pairs labels with action ids by index. labels must have at least as many entries as
        // actionIds or get throws; extra labels are ignored. Each label string is stored in the
        // option's resource id field.
        ArrayList<SettingOptionValues> options = new ArrayList<>();
        for (int i = 0; i < actionIds.size(); i++) {
            SettingOptionValues.Builder optionBuilder = new SettingOptionValues.Builder();
            optionBuilder.mResourceId = labels.get(i);
            optionBuilder.mActionId = actionIds.get(i);
            options.add(optionBuilder.build());
        }
        // The casts recover the ListWidget.Builder type through the chained with-calls, so that
        // mAllValues can be set afterwards. The title comes from the string resource, and the
        // position is fixed at 1.0.
        ListWidget.Builder listWidgetBuilder = (ListWidget.Builder) ((ListWidget.Builder) ((ListWidget.Builder) new ListWidget.Builder()
                .withSettingId(settingId.value))
                .withSettingName(context.getString(titleResId)))
                .withPosition(1.0);
        listWidgetBuilder.mAllValues = options;
        return listWidgetBuilder.build();
    }

    /**
     * Applies the committed resolution again through its trigger id, so a changed color depth,
     * color format or HDR property takes effect. False when the HDMI service refuses it.
     */
    static boolean reapplyCommittedResolution(AmazonHdmiServiceManagerWrapper hdmiManager) {
        // Maps the committed resolution's id to its enum and then to its trigger id, so the same
        // resolution is re-requested. The result is whatever the async apply call returns.
        HDMIResolutionMap.SupportedResolutionsEnum resolution = HDMIResolutionMap.giveResolutionEnum(
                hdmiManager.getCommittedResolution().getResolutionId());
        return hdmiManager.applyNewResolutionAsync(HDMIResolutionMap.giveTriggerIdForSupportedResolution(resolution));
    }

    /**
     * Lombok's Getter generates getValue(), which fromValue uses.
     */
    @Getter
    @SuppressFBWarnings(justification = "generated code")
    public enum PictureQualitySettingId {
        VIDEO_RESOLUTION("pq_video_resolution"),
        COLOR_DEPTH("pq_color_depth"),
        COLOR_FORMAT("pq_color_format"),
        DYNAMIC_RANGE("pq_dynamic_range");

        /**
         * This is the id string exchanged with the framework in requests, outputs and widget
         * setting ids.
         */
        public final String value;

        PictureQualitySettingId(final String value) {
            this.value = value;
        }

        /**
         * A linear, case-sensitive exact match over all constants. For example, "pq_color_format"
         * gives COLOR_FORMAT, while "PQ_COLOR_FORMAT" or null gives an empty Optional, since
         * equals(null) is false.
         */
        public static Optional<PictureQualitySettingId> fromValue(String name) {
            for (PictureQualitySettingId settingId : PictureQualitySettingId.values()) {
                if (settingId.getValue().equals(name)) {
                    return Optional.of(settingId);
                }
            }

            return Optional.empty();
        }
    }
}
