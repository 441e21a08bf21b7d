/*
 * Wraps a single SoundPool allowing two simultaneous streams on the alarm audio stream, exposed
 * directly to callers.
 */
package com.amazon.tv.audio;

import android.media.AudioManager;
import android.media.SoundPool;

public final class SoundPoolDelegate implements ISoundPool {
    public final SoundPool mSoundPool;

    public SoundPoolDelegate() {
        //SoundPool(int maxStreams, int streamType, int srcQuality)
        mSoundPool = new SoundPool(2, AudioManager.STREAM_ALARM, 0);
    }
}
