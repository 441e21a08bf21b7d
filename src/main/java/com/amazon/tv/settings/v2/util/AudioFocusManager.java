package com.amazon.tv.settings.v2.util;

import android.content.Context;
import android.media.AudioFocusRequest;

/**
 * Holds the context and the current audio focus request of a screen, so the focus taken when it
 * opens can be abandoned when it closes.
 */
public final class AudioFocusManager {
    public final Context mContext;
    public AudioFocusRequest mAudioFocusRequest;

    public AudioFocusManager(Context context) {
        mContext = context;
    }
}
