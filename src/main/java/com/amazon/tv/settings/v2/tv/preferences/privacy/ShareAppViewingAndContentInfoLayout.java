package com.amazon.tv.settings.v2.tv.preferences.privacy;

import amazon.speech.simclient.event.UnboxedEnums;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.sdk.alberto.personalization.settings.ContentPersonalizationSettings;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

/**
 * The "Share App Viewing and Content Info" row of Manage Sharing from Apps. Clicking it asks
 * whether to turn content personalization (feature 1) on or off; the row shows the current state.
 */
public final class ShareAppViewingAndContentInfoLayout {
    public static final String TAG = Utils.getSafeTag("ShareAppViewingAndContentInfoLayout");
    public final Context mContext;
    public final int mActionId;
    public final ContentPersonalizationSettings mContentPersonalizationSettings;
    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Layout.Action.Builder builder = new Layout.Action.Builder(mContext.getResources(), -1, mActionId,
                    "app_share_viewing_content_info");
            builder.title(R.string.share_app_viewing_and_content_info_title);
            builder.description(mContext.getString(UnboxedEnums.equals(
                    mContentPersonalizationSettings.getStateValue(1), 2) ? R.string.label_on : R.string.label_off));
            builder.detailsPane(R.string.share_app_viewing_and_content_info_desc);
            return new Layout().add(builder.mAction);
        }
    };

    public ShareAppViewingAndContentInfoLayout(Context context, int actionId,
            ContentPersonalizationSettings contentPersonalizationSettings) {
        mContext = context;
        mActionId = actionId;
        mContentPersonalizationSettings = contentPersonalizationSettings;
    }

    /** Stores the chosen state (2 on, 1 off) and shows it. */
    public final void setState(int state) {
        if (!mContentPersonalizationSettings.setStateValue(1, state)) {
            Log.e(TAG, "Unable to set content personalization state " + state);
        }
        mLayoutGetter.refreshView();
    }
}
