/*
 * Plays a bundled sample clip once, reporting the start and the end of playback through the
 * Listener. The constructor starts playback, and the player releases itself when the clip
 * completes.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;

public final class TestAuracastAudio {
    public static final String TAG = Utils.getSafeTag("TestAuracastAudio");

    public TestAuracastAudio(Context context, Listener listener) {
        if (context == null) {
            Log.e(TAG, "TestAuracastAudio: missing context");
            throw new IllegalArgumentException("TestAuracastAudio: missing context");
        }
        // onAudioPlayStart fires even if creation failed; in that case onAudioPlayComplete follows
        // at once, so listeners always see a start and then an end.
        final MediaPlayer mp = MediaPlayer.create(context, R.raw.soundbar_sample_audio);
        listener.onAudioPlayStart();
        if (mp == null) {
            Log.e(TAG, "TestAuracastAudio: unable to create player");
            listener.onAudioPlayComplete();
            return;
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releases the player before notifying, so the listener cannot touch a player that
                // is still held.
                mp.release();
                listener.onAudioPlayComplete();
            }
        });
        mp.start();
    }

    public interface Listener {
        void onAudioPlayStart();

        void onAudioPlayComplete();
    }
}
