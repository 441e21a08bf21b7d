package android.support.v4.app;

import android.util.Log;

/**
 * Shrinker-outlined helper: logs the concatenation of two strings at info level.
 */
public final class InfoLogAndUsbNotificationText {
    private InfoLogAndUsbNotificationText() {
    }

    public static void logInfo(final String prefix, final String value, final String tag) {
        Log.i(tag, prefix + value);
    }

    /**
     * Description text of a USB drive notification type (1 = drive not set up, 2 = drive
     * connected), as a string resource id.
     */
    public static int usbDriveNotificationTextId(final int notificationType) {
        return notificationType == 1 ? com.amazon.tv.settings.v2.R.string.usb_hdd_notify_hdd_not_set_up_text
                : com.amazon.tv.settings.v2.R.string.usb_hdd_notify_hdd_connected_text;
    }
}
