/*
 * The Prime Video account row: one action, under the action id the host screen gives, whose click
 * the host handles by opening the Prime Video manage-subscription page. The row shows only on a
 * registered device with a preferred marketplace and an app that opens that page.
 */
package com.amazon.tv.settings.v2.tv.my_account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

public final class PrimeVideoSettingLayout {
    public static final String TAG = Utils.getSafeTag("PrimeVideoSettingLayout");
    private static final Uri MANAGE_SUBSCRIPTION_URI = Uri.parse("amzn://pvde/settings?section=managesubscription");

    public final Context mContext;
    private final String mMarketplace;
    private final boolean mIsRegistered;
    private final int mActionId;

    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Layout.Action.Builder builder = new Layout.Action.Builder(mContext.getResources(), -1, mActionId, "pv_deep_link_key");
            builder.title(R.string.prime_video_account_info_title);
            return new Layout().add(((Layout.Action.Builder) builder.detailsPane(R.string.prime_video_right_pane_text)).mAction);
        }
    };

    public PrimeVideoSettingLayout(Context context, String marketplace, boolean isRegistered, int actionId) {
        mContext = context;
        mMarketplace = marketplace;
        mIsRegistered = isRegistered;
        mActionId = actionId;
    }

    public boolean shouldShowLayout() {
        return mIsRegistered && !TextUtils.isEmpty(mMarketplace)
                && new Intent(Intent.ACTION_VIEW, MANAGE_SUBSCRIPTION_URI).resolveActivity(mContext.getPackageManager()) != null;
    }
}
