/*
 * Pairs a getter for the soundbar row's layout with a content observer that the constructor
 * registers at once, so the refresh callback can run as soon as the object exists.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.soundbar;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

/**
 * The Display & Sounds row that opens the soundbar screen. The row shows while the secure setting
 * controllable_arc_connected_audio is nonzero; a change of that setting runs the given refresh.
 */
public final class SoundbarSettingsLayout {
    public static final String TAG = Utils.getSafeTag("SoundbarSettingsLayout");
    public final Context mContext;
    public final SecureSettingsHelper mSecureSettingsHelper;
    public final SecureSettingsHelper.Observer mObserver;

    /**
     * Each get builds a fresh Layout holding one action that starts SoundbarActivity under the key
     * "soundbar_settings_key".
     */
    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            final Layout layout = new Layout();
            final Layout.Action.Builder builder = new Layout.Action.Builder(mContext.getResources(), -1,
                    new Intent(mContext, SoundbarActivity.class), "soundbar_settings_key");
            builder.title(R.string.soundbar);
            layout.add(builder.mAction);
            return layout;
        }
    };

    public SoundbarSettingsLayout(Context context, SecureSettingsHelper secureSettingsHelper, Runnable refresh) {
        mContext = context;
        mSecureSettingsHelper = secureSettingsHelper;
        // The method reference wraps refresh, so the Runnable passed in is the one invoked on each
        // change of the setting.
        mObserver = new SecureSettingsHelper.Observer(
                Settings.Secure.getUriFor("controllable_arc_connected_audio"), refresh::run);
        // With notifyForDescendants false, only changes to that exact setting URI reach the
        // observer.
        context.getContentResolver().registerContentObserver(mObserver.mSettingUri, false, mObserver);
    }
}
