/*
 * Shows a dialog that cannot be dismissed with back, asking whether to set up a connected USB
 * drive now or later. Set up later posts a high-priority notification built from resource strings,
 * carrying a menu button label in its extras, whose selection opens the USB HDD settings screen;
 * the activity then finishes. Set up now finishes and opens the drive list screen. The positive
 * button takes focus so it is the preselected choice.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd;

import amazon.speech.simclient.event.UnboxedEnums;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.InfoLogAndUsbNotificationText;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Button;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.util.ResourceMgr;

public class UsbHddSetupNowOrLaterActivity extends Activity {

    public static final String TAG = Utils.getSafeTag("UsbHddSetupNowOrLaterActivity");

    public AlertDialog mDialog;

    public UsbHddNotification mUsbHddNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_hdd_setup_now_or_later);

        // Only the helper's context is used, by the later button.
        mUsbHddNotification = new UsbHddNotification(getApplicationContext());

        String title = getString(R.string.usb_hdd_registration_setup_now_or_later_title);
        String message = getString(R.string.usb_hdd_registration_setup_now_or_later_message);

        // Not cancelable, so the dialog closes only through one of its two buttons.
        mDialog = new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton(R.string.usb_hdd_registration_setup_later_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.d(TAG, "clicked on set up later");
                            // Application context from the helper, so the notification and its
                            // pending intent do not depend on this activity, which finishes right
                            // after.
                            Context context = mUsbHddNotification.mContext;
                            String notificationTitle = ResourceMgr.getInstance(context)
                                    .getString(R.string.usb_hdd_notify_hdd_connected_title, new Object[0]);
                            String notificationText = ResourceMgr.getInstance(context)
                                    .getString(InfoLogAndUsbNotificationText.usbDriveNotificationTextId(
                                            UnboxedEnums.values(2)[1]),
                                            new Object[0]);
                            String menuButtonText = ResourceMgr.getInstance(context)
                                    .getString(R.string.usb_hdd_notify_hdd_connected_action, new Object[0]);
                            // Selecting the notification opens the USB HDD settings screen
                            Intent settingsIntent = UnboxedEnums.equals(1, 2)
                                    || UnboxedEnums.equals(2, 2)
                                    ? new Intent().setComponent(new ComponentName("com.amazon.tv.settings.v2",
                                            "com.amazon.tv.settings.v2.tv.device.usbhdd.UsbHddSettingActivity"))
                                    : null;
                            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending
                            // intent and updates its extras.
                            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                                    settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder builder =
                                    new NotificationCompat.Builder(context.getApplicationContext(), null);
                            builder.setContentTitle(notificationTitle);
                            builder.setContentText(notificationText);
                            builder.setSmallIcon(R.drawable.icon_device);
                            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                            builder.setContentIntent(contentIntent);
                            // The menu_button_text extra carries the label for the notification's
                            // menu button; addExtras merges it back into the builder.
                            Bundle extras = builder.getExtras();
                            extras.putString("menu_button_text", menuButtonText);
                            builder.addExtras(extras);
                            NotificationManager notificationManager = (NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            // Cancelling the same tag and id first removes any earlier copy, so
                            // the notice is posted afresh.
                            notificationManager.cancel("UsbHddNotification", 3);
                            notificationManager.notify("UsbHddNotification", 3, builder.build());
                            finish();
                        }
                    }
            )
            .setPositiveButton(R.string.usb_hdd_registration_setup_now_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.d(TAG, "clicked on set up now");
                            Intent intent = new Intent(
                                    "com.amazon.tv.settings.v2.tv.device.usbhdd.UsbHddListActivity")
                                    .setComponent(new ComponentName("com.amazon.tv.settings.v2",
                                    "com.amazon.tv.settings.v2.tv.device.usbhdd.UsbHddListActivity"));
                            // Clear current activity before launching the new activity.
                            finish();
                            startActivity(intent);
                        }
                    }
            )
            .create();
        mDialog.show();

        // The dialog's buttons exist only once it is shown, so this lookup follows show; focusing
        // it makes set up now the default for remote navigation.
        final Button defaultButton = mDialog.getButton(Dialog.BUTTON_POSITIVE);
        defaultButton.requestFocus();
    }
}
