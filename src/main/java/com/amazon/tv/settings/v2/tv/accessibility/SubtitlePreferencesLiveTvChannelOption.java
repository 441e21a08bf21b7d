/*
 * Presents and toggles a live TV channel subtitle preference stored as an integer in secure
 * settings under a single key. The boolean getter compares the stored value with the enabled state
 * from the feature constants. The layout getter wraps that getter in one switch with a title and
 * details pane. onSwitchSelected writes the enabled or disabled state and then refreshes the
 * getter. The update receiver in this package also builds an instance while writing a default into
 * the same key.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.firetvlogica.features.FireTvLogicaConstants;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

import lombok.NonNull;

public final class SubtitlePreferencesLiveTvChannelOption {

    private static final String TAG = Utils.getSafeTag("SubtitlePreferencesLiveTvChannelOption");
    /**
     * Resolved once when the class loads; both the on-state comparison and the enable write use
     * this value.
     */
    public static final int SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_ENABLED =
            FireTvLogicaConstants.SubtitlePreferencesLiveTvChannelStates.SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_ENABLED
                    .getValue();
    public final Context mContext;
    public final SecureSettingsHelper mSecureSettingsHelper;
    /**
     * Null when built through the one-argument constructor; handed unchanged to the switch
     * builder.
     */
    public final Integer mLayoutNodeId;

    public SubtitlePreferencesLiveTvChannelOption(@NonNull final Context context) {
        // Delegates with a null layout node id.
        this(context, null);
    }

    public SubtitlePreferencesLiveTvChannelOption(@NonNull final Context context, final Integer layoutNodeId) {
        // The application context is kept and also handed to the settings helper, so reads and
        // writes go through the same context.
        mContext = context.getApplicationContext();
        mLayoutNodeId = layoutNodeId;
        mSecureSettingsHelper = new SecureSettingsHelper(mContext);
    }

    public final Layout.BooleanGetter mSubtitlePreferencesLiveTvChannelBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public final boolean get() {
            // Only an exact match with the enabled state counts as on; the disabled state or any
            // other stored value reads as off.
            return mSecureSettingsHelper.readIntFromSettingsDb(SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_ENABLED,
                    "com.amazon.tv.settings.accesibility.subtitle_preferences_live_tv_channel") == SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_ENABLED;
        }
    };

    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @NonNull
        @Override
        public Layout get() {
            final Layout layout = new Layout();
            final Resources res = mContext.getResources();
            final Layout.Switch.Builder builder = new Layout.Switch.Builder(mLayoutNodeId, res,
                    "com.amazon.tv.settings.accesibility.subtitle_preferences_live_tv_channel");
            builder.title(R.string.title_subtitle_preferences_live_tv_channel);
            builder.detailsPane(R.string.details_subtitle_preferences_live_tv_channel_key);
            builder.switchState(mSubtitlePreferencesLiveTvChannelBooleanGetter);
            final Layout.Switch ccSwitch = builder.mSwitch;
            layout.add(ccSwitch);
            return layout;
        }
    };

    public void onSwitchSelected(@NonNull final Layout.Switch aSwitch) {
        // Uses the state shown before this selection: off leads to writing the enabled state, on
        // leads to writing the disabled state. The write happens here directly, with no success
        // callback.
        if (!aSwitch.getSwitchState()) {
            mSecureSettingsHelper.putInt(SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_ENABLED,
                    "com.amazon.tv.settings.accesibility.subtitle_preferences_live_tv_channel");
        } else {
            mSecureSettingsHelper.putInt(
                    FireTvLogicaConstants.SubtitlePreferencesLiveTvChannelStates.SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_DISABLED
                            .getValue(),
                    "com.amazon.tv.settings.accesibility.subtitle_preferences_live_tv_channel");
        }
        // Run after either write so the view re-reads the value just stored.
        mSubtitlePreferencesLiveTvChannelBooleanGetter.refreshView();
    }
}
