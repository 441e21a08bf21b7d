/*
 * Holds resource IDs for navigation and system-result sounds. They are copied once from R.raw when
 * the class loads and returned unchanged by the static getters.
 */
package com.amazon.tv.audio;

import com.amazon.tv.settings.v2.R;

/**
 * Maps UI events to raw sound resource IDs of the app's R class (which holds the uilibrary's resources).
 */
public final class SoundIdUtils {
    private static final int NAV_BACK_SOUND;
    private static final int NAV_SELECT_SOUND;
    private static final int NAV_SOUND;
    private static final int SYSTEM_ERROR;
    private static final int SYSTEM_SUCCESS;

    static {
        // Each field reads an ID from the generated resource class, so the values stay fixed for
        // the life of the process.
        NAV_SOUND = R.raw.e_menu_nav_forward_v6c;
        NAV_BACK_SOUND = R.raw.e_menu_nav_backward_v6b;
        NAV_SELECT_SOUND = R.raw.e_menu_select_v7c;
        SYSTEM_ERROR = R.raw.e_error_v2b;
        SYSTEM_SUCCESS = R.raw.system_success;
    }

    public static int getBackNavSoundId() {
        return NAV_BACK_SOUND;
    }

    public static int getNavSelectSoundId() {
        return NAV_SELECT_SOUND;
    }

    public static int getSystemErrorId() {
        return SYSTEM_ERROR;
    }

    public static int getSystemSuccessId() {
        return SYSTEM_SUCCESS;
    }
}
