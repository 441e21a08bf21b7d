// Stand-in for com.amazon.tv.sysappsinternal.UserLockSettings (platform sysapps library, absent here):
// the user's unlock state from UserManager, and observers told on Intent.ACTION_USER_UNLOCKED.
package com.amazon.tv.sysappsinternal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserManager;
import java.util.HashMap;
import java.util.Map;

public class UserLockSettings {
    /** Told once the current user's storage is unlocked. */
    public interface UserUnlockStatusObserver {
        void onUserUnlocked();
    }

    private final Context mContext;
    private final Map<UserUnlockStatusObserver, BroadcastReceiver> mReceivers = new HashMap<>();

    public UserLockSettings(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isUserUnlocked() {
        UserManager userManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        return userManager == null || userManager.isUserUnlocked();
    }

    public void registerUserUnlockStatusObserver(final UserUnlockStatusObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (mReceivers) {
            if (mReceivers.containsKey(observer)) {
                return;
            }
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    observer.onUserUnlocked();
                }
            };
            mReceivers.put(observer, receiver);
            mContext.registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_UNLOCKED), Context.RECEIVER_EXPORTED);
        }
    }

    public void unRegisterUserUnlockStatusObserver(UserUnlockStatusObserver observer) {
        BroadcastReceiver receiver;
        synchronized (mReceivers) {
            receiver = mReceivers.remove(observer);
        }
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
    }
}
