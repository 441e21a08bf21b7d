// Stand-in for com.amazon.android.amazonprofile.AmazonProfileManager (the device's profile service, absent
// here): program and active profile ids, the black-curtain flag, the last status and the pending cookie
// consent flag, all kept in Settings.Global so the device (or a test) sets them and the app reads them back.
package com.amazon.android.amazonprofile;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class AmazonProfileManager {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final String KEY_DEFAULT_PROGRAM_ID = "amazon_profile_default_program_id";
    public static final String KEY_ACTIVE_PROFILE_PREFIX = "amazon_profile_active_";
    public static final String KEY_BLACK_CURTAIN = "amazon_profile_black_curtain";
    public static final String KEY_STATUS = "amazon_profile_status";
    public static final String KEY_PENDING_COOKIE_CONSENT = "amazon_profile_pending_cookie_consent";

    private static AmazonProfileManager sInstance;
    private final ContentResolver mResolver;

    private AmazonProfileManager(Context context) {
        mResolver = context.getContentResolver();
    }

    public static synchronized AmazonProfileManager getAmazonProfileManager(Context context) {
        if (sInstance == null) {
            sInstance = new AmazonProfileManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** The device's default program id, or null when none is set up. */
    public String getDefaultProgramIdOnDevice() {
        return Settings.Global.getString(mResolver, KEY_DEFAULT_PROGRAM_ID);
    }

    /** The active profile of the program, or null when it has none. */
    public Profile getActiveProfileForProgramId(String programId) {
        if (programId == null) {
            return null;
        }
        String profileId = Settings.Global.getString(mResolver, KEY_ACTIVE_PROFILE_PREFIX + programId);
        return profileId == null ? null : new Profile(profileId, programId);
    }

    public void setBlackCurtain(boolean shown) {
        Settings.Global.putInt(mResolver, KEY_BLACK_CURTAIN, shown ? 1 : 0);
    }

    public void setStatus(int status) {
        Settings.Global.putInt(mResolver, KEY_STATUS, status);
    }

    public void pendingCookieConsent(int flag) {
        Settings.Global.putInt(mResolver, KEY_PENDING_COOKIE_CONSENT, flag);
    }
}
