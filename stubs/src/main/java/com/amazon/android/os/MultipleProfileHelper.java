// Stand-in for com.amazon.android.os.MultipleProfileHelper (the device's profile helper, absent here):
// profiles are Android users; per-profile strings live in Settings.Secure for that user.
package com.amazon.android.os;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.os.Binder;
import android.os.UserHandle;
import android.provider.Settings;

public final class MultipleProfileHelper {
    private MultipleProfileHelper() {
    }

    /** The profile (user) of the process calling into this one. */
    public static int getCallingProfileId() {
        return UserHandle.getUserId(Binder.getCallingUid());
    }

    /** The profile in the foreground. */
    public static int getForegroundProfileId() {
        return ActivityManager.getCurrentUser();
    }

    public static String getStringForProfile(ContentResolver resolver, String name, int profileId) {
        return Settings.Secure.getStringForUser(resolver, name, profileId);
    }

    public static boolean putStringForProfile(ContentResolver resolver, String name, String value, int profileId) {
        return Settings.Secure.putStringForUser(resolver, name, value, profileId);
    }
}
