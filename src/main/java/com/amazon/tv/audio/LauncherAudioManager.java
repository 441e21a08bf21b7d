/*
 * Plays short interface sound effects on a dedicated "sound" HandlerThread so loading and playback
 * stay off the caller's thread. The constructor builds a SoundPoolSystemPlayer that starts
 * preloading three raw sounds, then starts the thread and binds a SoundEffectHandler to its
 * looper. playNavigationSoundEffect posts a play message carrying a resource id and a volume; the
 * handler plays it, or re-posts it after a delay while the sound is still loading.
 * cleanupAudioContext drops queued work and posts a shutdown message, which unloads the sounds,
 * releases the pool and stops the looper, so no play request is served after it.
 */
package com.amazon.tv.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.settings.v2.R;

import java.lang.ref.WeakReference;

public final class LauncherAudioManager {
    public final SoundEffectHandler mHandler;
    public final Context mContext;

    public LauncherAudioManager(Context context) {
        HandlerThread handlerThread = new HandlerThread("sound");
        mContext = context;
        // These three resources are queued for background loading right away, so a later play
        // request usually finds its sound already loaded.
        final int[] soundPoolResourceIds = new int[] { R.raw.e_menu_select_v7c, R.raw.e_menu_nav_backward_v6b, R.raw.e_error_v2b };
        SoundPoolSystemPlayer soundPoolSystemPlayer = new SoundPoolSystemPlayer(context, soundPoolResourceIds);

        // the thread has to run before its looper can be handed to the handler
        handlerThread.start();
        mHandler = new SoundEffectHandler(context, soundPoolSystemPlayer, handlerThread.getLooper());
    }

    public final void cleanupAudioContext() {
        // Removing the callbacks of the handler to ensure we don't process any further messages that were queued before this method was called.
        mHandler.removeCallbacksAndMessages(null);
        // Shutdown is posted after the queue is cleared; posted before, removeCallbacksAndMessages
        // would have discarded it too.
        mHandler.sendEmptyMessage(SoundEffectHandler.SHUTDOWN_MESSAGE);
    }

    public static final class SoundEffectHandler extends Handler {
        private static final int PLAY_SOUND_MESSAGE = 1;
        private static final int SHUTDOWN_MESSAGE = -1;
        /**
         * Play messages start with what = 1 and each failure re-sends with what + 1, so a message
         * that fails at what = 6 gives playAttempts = 7 and stops: at most six attempts, 100 ms
         * apart.
         */
        private static final int NUM_OF_SOUND_PLAY_ATTEMPTS = 6;
        private static final int SLEEP_TIME_MILLIS = 100;

        /**
         * The player is also held strongly so it lives as long as the handler; the context may be
         * collected. Each message handler checks for null before use.
         */
        public final WeakReference<SoundPoolSystemPlayer> mSoundPoolSystemPlayer;
        public final WeakReference<Context> mContext;
        private final SoundPoolSystemPlayer mPlayerStrongRef;


        public SoundEffectHandler(Context context, SoundPoolSystemPlayer soundPoolSystemPlayer, Looper looper) {
            super(looper);
            mContext = new WeakReference<>(context);
            mSoundPoolSystemPlayer = new WeakReference<>(soundPoolSystemPlayer);
            mPlayerStrongRef = soundPoolSystemPlayer;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what >= PLAY_SOUND_MESSAGE) { // what also counts the play attempts made so far
                final int resId = msg.arg1;
                final int volume = msg.arg2;
                // A null player means it was collected, so the request is dropped rather than
                // retried.
                SoundPoolSystemPlayer soundSystemPlayer = mSoundPoolSystemPlayer.get();
                if (soundSystemPlayer == null) {
                    Log.i("SoundEffectHandler", "SoundPoolSystemPlayer was null");
                    return;
                }
                boolean isSuccess;
                if (soundSystemPlayer.mSoundPool != null) {
                    final int soundId = soundSystemPlayer.loadSoundResource(resId);
                    if (soundId >= 0) {
                        // The posted volume is in thousandths, so the default 50 becomes 0.05 for
                        // both left and right channels.
                        final float volumeFraction = ((float) volume) / 1000.0f;
                        int streamId = ((SoundPoolDelegate) soundSystemPlayer.mSoundPool).mSoundPool
                                .play(soundId, volumeFraction, volumeFraction, 255, 0, 1.0f);

                        if (streamId == 0) {
                            Log.e("SoundPoolSystemPlayer", "Failed to play sound with id "
                                    + soundSystemPlayer.mContext.getResources().getResourceName(resId));
                        }
                        // SoundPool.play returns 0 when the sound could not be started, which
                        // counts as a failed attempt.
                        isSuccess = streamId != 0;
                    } else {
                        // the sound is still loading or could not be loaded
                        isSuccess = false;
                    }
                } else {
                    // the player was already released, so there is nothing to retry
                    isSuccess = true;
                }
                if (!isSuccess) { 
                    // In case attempt to play failed
                    final int playAttempts = msg.what + 1;
                    if(playAttempts > NUM_OF_SOUND_PLAY_ATTEMPTS) {
                        Context context = mContext.get();
                        Log.e("SoundEffectHandler", "Reached max play attempts in runnable attempting to play file: " +
                                (context != null ? context.getResources().getResourceName(resId) : null));
                    } else {
                        // A copy is needed because the looper recycles msg once handleMessage
                        // returns; the copy keeps arg1 and arg2.
                        Message message = Message.obtain(msg);
                        message.what = playAttempts;
                        sendMessageDelayed(message, SLEEP_TIME_MILLIS);
                    }
                }
            } else if(msg.what == SHUTDOWN_MESSAGE) {
                SoundPoolSystemPlayer soundSystemPlayer = mSoundPoolSystemPlayer.get();
                if(soundSystemPlayer == null) {
                    Log.w("SoundEffectHandler", "SoundPoolSystemPlayer was not cleaned up, may have leaked resources");
                    getLooper().quit();
                    return;
                }

                // This is the same lock taken by loadSoundResource and the background preload, so
                // unloading cannot interleave with a load, and the null pool set here makes later
                // preloads return early and later play messages take the released branch.
                synchronized (soundSystemPlayer) {
                    if (soundSystemPlayer.mSoundPool != null) {
                        for (final Integer soundId : soundSystemPlayer.mSoundsLoaded.values()) {
                            ((SoundPoolDelegate) soundSystemPlayer.mSoundPool).mSoundPool.unload(soundId);
                        }
                        soundSystemPlayer.mSoundsLoaded.clear();
                        ((SoundPoolDelegate) soundSystemPlayer.mSoundPool).mSoundPool.release();
                        soundSystemPlayer.mSoundPool = null;
                    }
                }
                final Looper myLooper = getLooper();
                if (myLooper != null) {
                    myLooper.quit();
                }
            } else {
                // Reached for what = 0 or any negative value other than -1.
                Log.wtf("SoundEffectHandler", "Received invalid msg type in SoundEffectHandler");
            }
         }
    }

    public final void playNavigationSoundEffect(int mUsageHint) {
        ContentResolver cr = mContext.getContentResolver();
        // A missing setting defaults to 1, so sounds play unless the user turned system sound
        // effects off.
        boolean enabled = (Settings.System.getInt(cr, Settings.System.SOUND_EFFECTS_ENABLED, 1) == 1);
        if(!enabled) {
            return;
        }

        final int musicVolume = 50;
        // Clamps to the 0 to 1000 range that handleMessage divides by 1000.
        int volume = Math.max(0, Math.min(1000, musicVolume));
        Handler localHandler = mHandler;
        // What 1 is PLAY_SOUND_MESSAGE with zero attempts counted; the argument goes in arg1,
        // which handleMessage reads as the raw resource id to load and play.
        localHandler.sendMessage(localHandler.obtainMessage(1, mUsageHint, volume));
    }
}
