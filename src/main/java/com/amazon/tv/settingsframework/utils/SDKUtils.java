package com.amazon.tv.settingsframework.utils;

import com.amazon.tv.settingsframework.models.ChildrenSettingOutput;

/**
 * Checks on what this settings SDK can carry.
 */
public final class SDKUtils {

    /**
     * First parcel version of {@link ChildrenSettingOutput} that carries the list of child
     * settings.
     */
    public static final int CHILDREN_SETTING_LIST_MIN_VERSION = 1;

    private SDKUtils() {
    }

    /**
     * Whether a children request can be answered with the list of child settings, that is whether
     * the children output this SDK writes is recent enough to carry it.
     */
    public static boolean supportsParamChildrenSettingSwitchList() {
        return ChildrenSettingOutput.CURRENT_VERSION >= CHILDREN_SETTING_LIST_MIN_VERSION;
    }
}
