package com.amazon.tv.audio;

import android.content.Context;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.tv.concurrent.AsyncTaskManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns the SoundPool and maps resource ids to sound ids: a negative stored id means still loading,
 * a positive one means ready.
 */
public final class SoundPoolSystemPlayer {
    public final Context mContext;
    public volatile ISoundPool mSoundPool;
    public final ConcurrentHashMap<Integer, Integer> mSoundsLoaded;

    public SoundPoolSystemPlayer(Context context, int[] soundPoolResourceIds) {
        SoundPoolDelegate soundPoolDelegate = new SoundPoolDelegate();
        this.mSoundPool = null;
        this.mContext = context;
        this.mSoundsLoaded = new ConcurrentHashMap<>();

        mSoundPool = soundPoolDelegate;

        ((SoundPoolDelegate) mSoundPool).mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public final void onLoadComplete(SoundPool soundPool, int soundId, int status) {
                // Mark the sound as loaded by flipping its stored id back to positive.
                for (Map.Entry<Integer, Integer> entry : mSoundsLoaded.entrySet()) {
                    // The status argument is ignored, so an entry becomes positive even when its
                    // load failed.
                    if (entry.getValue() == -soundId)
                        entry.setValue(soundId);
                }
            }
        });

        final int [] soundPoolResourceIdsCopy = soundPoolResourceIds;
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // Uses the same lock as loadSoundResource and shutdown, so preloading never
                // overlaps a release.
                synchronized (SoundPoolSystemPlayer.this) {
                    if (mSoundPool == null) {
                        return null;
                    }

                    for (final int soundResourceId : soundPoolResourceIdsCopy)
                        SoundPoolSystemPlayer.this.loadSoundResource(soundResourceId);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTaskManager.getExecutor(2, false));
    }

    /**
     Return the id for the loaded sound resource.

     @param resId
     The res id of a sound to load into memory (if not already done)

     @return Will return the loaded sound id, a negative value otherwise.

     It returns a negative value while the resource is still loading, and Integer.MIN_VALUE in case an exception was thrown during loading.
     */
    public final synchronized int loadSoundResource(int resId) {
        // An id that is already known is returned as is, even while negative, which avoids loading
        // the same resource twice.
        Integer soundId = mSoundsLoaded.get(resId);
        if(soundId != null) {
            return soundId;
        }

        try {
            //Keep track of the soundId
            soundId = ((SoundPoolDelegate) mSoundPool).mSoundPool.load(mContext, resId, 1);
            //Using a negative soundId to indicate that the sound is still loading, positive for loaded.
            mSoundsLoaded.put(resId, -soundId);
        } catch(Exception e) {
            Log.e("SoundPoolSystemPlayer", "Unable to load sound: ", e);
            // Integer.MIN_VALUE stays negative, so the caller treats the failure as not ready and
            // retries.
            return Integer.MIN_VALUE;
        }

        return -soundId;
    }
}
