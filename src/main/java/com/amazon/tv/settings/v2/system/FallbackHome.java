package com.amazon.tv.settings.v2.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazon.tv.sysappsinternal.UserLockSettings;

import java.util.Objects;

/**
 * Activity that only shows a loading animation while waiting
 * for the user to become unlocked
 *
 */
public class FallbackHome extends LoadingActivity {

    static final String TAG = "FallbackHome";

    public UserLockSettings mUserLockSettings;

    public long mLoadingAnimStartTime;

    public Context mContext;

    public Intent mHomeIntent;

    /**
     * Resolves the home intent and, if the best match is still this package, polls again every 100
     * ms until another home activity resolves. Then it starts that home and finishes this
     * activity. The retry message MSG_FINISH_ON_UNLOCK_STATUS_CHANGE comes back into this same
     * method.
     */
    public final void launchHomeIntentWhenAvailable() {
        ResolveInfo resInfo = mContext.getPackageManager().resolveActivity(mHomeIntent, 0);

        // While the user is locked, only this package answers CATEGORY_HOME. Launching it would
        // just reopen this screen, so the launch waits until another package resolves.
        if (Objects.equals(mContext.getPackageName(), resInfo.activityInfo.packageName)) {
            Log.i(TAG, "User unlocked but home unavailable; trying again in 100ms");
            mHandler.sendEmptyMessageDelayed(MSG_FINISH_ON_UNLOCK_STATUS_CHANGE, 100);
            return;
        }

        // just in case Activity is called without an activity context for some reason
        if (!(mContext instanceof Activity)) {
            // mContext is the application context set in onCreate, so this branch is taken and the
            // flag is already present from onCreate. Starting an activity from a non-activity
            // context requires NEW_TASK.
            mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        mContext.startActivity(mHomeIntent);
        finish();
    }

    public final FallbackHomeUserUnlockObserver mUserUnlockStatusObserver =
            new FallbackHomeUserUnlockObserver(this);

    /**
     * Message 0 retries the home launch and message 1 re-checks the boot animation. Both are
     * posted with a 100 ms delay, so each path polls until its condition holds.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH_ON_UNLOCK_STATUS_CHANGE:
                    launchHomeIntentWhenAvailable();
                    break;

                case MSG_ENFORCE_BOOT_ANIM_FIRST:
                    startLoading();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "Fallback home launched!");
        mContext = getApplicationContext();
        // CLEAR_TOP together with NEW_TASK brings the real home to the front without stacking it
        // on top of this activity.
        mHomeIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mUserLockSettings = FireTvSysappsLibFactory.getInstance("defaultImpl").createUserLockSettings(this);
        // Start time for the loading-to-unlock metric. It is taken before any wait, so the timer
        // includes the time spent waiting for the boot animation.
        mLoadingAnimStartTime = SystemClock.elapsedRealtime();

        // If the user is already unlocked, no observer is registered. onDestroy still calls
        // unregister on an observer that was never registered.
        if (mUserLockSettings.isUserUnlocked()) {
            Log.i(TAG, "UnlockStatus already true, skipping loading.");
            launchHomeIntentWhenAvailable();
            return;
        }

        mUserLockSettings.registerUserUnlockStatusObserver(mUserUnlockStatusObserver);
        startLoading();
    }

    @Override
    public final void onDestroy() {
        mUserLockSettings.unRegisterUserUnlockStatusObserver(mUserUnlockStatusObserver);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows the shimmer text only after the boot animation property reads
     * BOOT_ANIMATION_STATE_OFF. A missing property defaults to ON, which means keep waiting.
     * MSG_ENFORCE_BOOT_ANIM_FIRST re-runs the check every 100 ms until the animation has exited.
     */
    public final void startLoading() {
        if (SystemPropertyUtil.getIntProperty(PROPERTY_BOOT_ANIMATION_STATE,
                BOOT_ANIMATION_STATE_ON) == BOOT_ANIMATION_STATE_OFF) {
            Log.i(TAG, "Starting Loading animation");
            // A delayed retry can arrive after finish() was called, and the text must not fade in
            // then.
            if (!isFinishing()) {
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingText.animate().alpha(1.0f).setDuration(ANIMATION_DURATION);
            }
        } else {
            Log.i(TAG, "Delaying loading since boot animation is still running");
            mHandler.sendEmptyMessageDelayed(MSG_ENFORCE_BOOT_ANIM_FIRST, 100);
        }
    }
}
