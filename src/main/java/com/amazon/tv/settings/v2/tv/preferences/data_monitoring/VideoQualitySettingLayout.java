/*
 * Gathers what the video quality layout getter needs: the context and the setting handler for
 * SET_VIDEO_QUALITY, both read only when the getter builds the view. VIDEO_QUALITY_ACTIONS lists
 * the three option ids 201, 202 and 203 that the getter gives its options.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Defines the layout for the video quality setting.
 */
public final class VideoQualitySettingLayout {
    public static final String TAG = Utils.getSafeTag("VideoQualitySettingLayout");
    /**
     * The list is wrapped as unmodifiable, so calls that add or remove items throw
     * UnsupportedOperationException.
     */
    public static final List<Integer> VIDEO_QUALITY_ACTIONS
            = Collections.unmodifiableList(new ArrayList<Integer>() {{
                add(201);
                add(202);
                add(203);
            }});

    public final VideoQualityLayoutGetter mLayoutGetter = new VideoQualityLayoutGetter(this);
    public final Context mContext;
    public final SettingHandler<Integer> mSettingHandler;

    public VideoQualitySettingLayout(final Context context) {
        this.mContext = context;
        mSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.SET_VIDEO_QUALITY);
    }
}
