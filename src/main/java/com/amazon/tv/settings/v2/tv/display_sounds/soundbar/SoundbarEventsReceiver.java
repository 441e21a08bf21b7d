/*
 * Logs each received broadcast and runs the listener; the intent's action and extras are not read
 * here.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.soundbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives com.amazon.device.settings.SOUNDBAR_EVENT and passes it to the listener.
 */
public final class SoundbarEventsReceiver extends BroadcastReceiver {
    public interface SoundbarEventsListener {
        void run() throws Exception;
    }

    public final SoundbarEventsListener mListener;

    public SoundbarEventsReceiver(SoundbarEventsListener listener) {
        mListener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.i(SoundbarActivity.TAG, "soundbar event received");
        // Exceptions the listener throws are logged and not rethrown, so a failing listener does
        // not escape onReceive.
        try {
            mListener.run();
        } catch (Exception e) {
            Log.e(SoundbarActivity.TAG, "soundbar event failed", e);
        }
    }
}
