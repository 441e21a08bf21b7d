/*
 * Immutable value holder for a toast notification's text, id, tag, icon and type, with its
 * category fixed at construction from the running platform version.
 */
package com.amazon.tv.settings.v2.tv.notification;

import android.os.Build;

/**
 * A model used in ToastNotification
 */
public final class ToastNotificationModel {
    public final String mTitle;
    public final String mDescription;
    public final int mId;
    public final String mTag;
    public final int mIcon;
    public final String mCategory;
    public final int mType;

    public ToastNotificationModel(String title, String description, int id, String tag,
                                  int icon, int type) {
        mTitle = title;
        mDescription = description;
        mId = id;
        mTag = tag;
        mIcon = icon;
        // API level 25 (N_MR1) or lower takes the legacy category string, and any newer release,
        // such as API 26, takes the other one.
        mCategory = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
                ? "legacy_firetv_notification" : "firetv_notification";
        mType = type;
    }
}
