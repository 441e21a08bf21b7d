/*
 * Touch listener that turns a finger release on a view into an onKeyUp call on the activity with a
 * fixed key code.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public final class KeyUpTouchListener implements View.OnTouchListener {
    public final ControllersAndBluetoothActivity activity;
    public final int keyCode;

    public KeyUpTouchListener(ControllersAndBluetoothActivity activity, int keyCode) {
        this.activity = activity;
        this.keyCode = keyCode;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean consumed = true;
        // A touch release is forwarded as a key-up of the bound key code
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.activity.onKeyUp(this.keyCode, new KeyEvent(KeyEvent.ACTION_UP, this.keyCode));
        }
        // Returns true only for ACTION_DOWN. ACTION_UP forwards the key-up and returns false, and
        // moves or cancels return false with no call.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            consumed = false;
        }
        return consumed;
    }
}
