// Stand-in for com.amazon.android.display.AmazonIrLedManager (the device's IR LED service, absent here):
// the IR LED state (1 on, 0 off) kept in Settings.Global.
package com.amazon.android.display;

import android.content.Context;
import android.provider.Settings;

public class AmazonIrLedManager {
    public static final String KEY_IR_LED_STATE = "amazon_ir_led_state";
    private static AmazonIrLedManager sInstance;

    private final Context mContext;

    private AmazonIrLedManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AmazonIrLedManager getAmazonIrLedManager(Context context) {
        if (sInstance == null) {
            sInstance = new AmazonIrLedManager(context);
        }
        return sInstance;
    }

    public int getIrLedState() {
        return Settings.Global.getInt(mContext.getContentResolver(), KEY_IR_LED_STATE, 1);
    }

    public void setIrLedState(int state) {
        Settings.Global.putInt(mContext.getContentResolver(), KEY_IR_LED_STATE, state);
    }
}
