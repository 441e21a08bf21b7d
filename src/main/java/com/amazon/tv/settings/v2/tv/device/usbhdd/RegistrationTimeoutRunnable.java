/*
 * Timeout check posted 30 seconds after a registration request is accepted. If no service callback
 * has cleared mIsRegistrationInProgress by then, it clears the flag and opens the registration
 * error screen with request code 5, which onActivityResult answers by going back.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd;

import android.content.Intent;
import android.util.Log;

public final class RegistrationTimeoutRunnable implements Runnable {

    public final UsbHddListActivity activity;

    public RegistrationTimeoutRunnable(final UsbHddListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // If onSuccess, onFailure, onDisconnected or a "No" already cleared the flag, the runnable
        // does nothing.
        if (this.activity.mIsRegistrationInProgress) {
            Log.d(UsbHddListActivity.TAG, "Displaying error because of timeout, no callback received");
            this.activity.mIsRegistrationInProgress = false;
            Intent intent = UsbHddListActivity.USB_HDD_REGISTRATION_ERROR_INTENT;
            intent.putExtra("hddNum", this.activity.mHddNumToBeOperated);
            this.activity.startActivityForResult(intent, 5);
        }
    }
}
