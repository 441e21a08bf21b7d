/*
 * Publishes a toast notification built from the connection error title and description strings,
 * and uses the photos layout only to get its context. As a Runnable it can be passed wherever an
 * error callback is accepted. Each run builds and publishes a new notification model.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.notification.ToastNotificationModel;
import com.amazon.tv.settings.v2.util.Utils;

public final class ConnectionErrorNotifier implements Runnable {
    private final AmazonPhotosSettingLayout layout;

    public ConnectionErrorNotifier(AmazonPhotosSettingLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        Context ctx = layout.mContext;
        ToastNotificationModel model = new ToastNotificationModel(
                ctx.getString(R.string.connection_err_notification_title),
                ctx.getString(R.string.connection_err_notification_desc),
                4,
                "AmazonPhotosConnectionErrorNotification",
                R.drawable.ic_error_icon,
                2);
        Utils.publishNotification(model, ctx);
    }
}
