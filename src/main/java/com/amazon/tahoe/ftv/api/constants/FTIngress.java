/*
 * Enumerates entry points, such as an app tile or a profile picker, plus UNKNOWN.
 */
package com.amazon.tahoe.ftv.api.constants;

public enum FTIngress {
    APP_TILE,
    DOOBE,
    SETTINGS,
    CHILD_ONLY_PROFILE_PICKER,
    PROFILE_PICKER,
    PROFILE_PICKER_ON_WAKE,
    FT_APP,
    UNKNOWN
}
