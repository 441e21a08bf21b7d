/*
 * Assembles the settings tree for sharing from apps. One getter yields a header for the screen,
 * and a second getter fills that header with child layouts. The constructor sets the logging root
 * tag and fetches the personalization settings singleton. It hands that one instance to all three
 * child layouts, so their state checks read the same object. Two id values set in the constructor
 * go to the child layouts as an action id and a baseline.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;

import com.amazon.p11.spy.logging.Logg;
import com.amazon.tv.sdk.alberto.personalization.settings.ContentPersonalizationSettings;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

import amazon.speech.simclient.event.UnboxedEnums;

public final class ManageSharingFromAppsLayout {
    private static final String TAG = Utils.getSafeTag("ManageSharingFromAppsLayout");
    public final Context mContext;

    public static int shareAppViewingContentAction;
    public static int mManageByAppsBaseline;
    public final ShareAppViewingAndContentInfoLayout mShareAppViewingAndContentInfoLayout;
    public final ManageByAppsLayout mManageByAppsLayout;
    public final SyncAcrossDevicesLayout mSyncAcrossDevicesLayout;

    public ManageSharingFromAppsLayout(final Context context)
    {
        mContext = context;
        // Both ids sit in static fields, so every new instance resets them to these same values
        // before they are passed on below.
        shareAppViewingContentAction = 2001;
        mManageByAppsBaseline = 2100;

        Logg.setRootTag("FireTvAlbertoSDK");
        ContentPersonalizationSettings personalizationSettings =
                ContentPersonalizationSettings.LoadContentPersonalizationSettings.INSTANCE;

        mShareAppViewingAndContentInfoLayout = new ShareAppViewingAndContentInfoLayout(context,
                shareAppViewingContentAction, personalizationSettings);
        mManageByAppsLayout = new ManageByAppsLayout(context, mManageByAppsBaseline, personalizationSettings);
        mSyncAcrossDevicesLayout = new SyncAcrossDevicesLayout(context, personalizationSettings);
    }

    public final Layout.LayoutGetter mManageSharingAppsSettingsLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Layout l = new Layout();
            // The share-info layout is added first and unconditionally, so it always leads the
            // list. The other two entries follow it in this order when they are present.
            l.add(mShareAppViewingAndContentInfoLayout.mLayoutGetter);

            // Each optional layout is only added when its setting is in a matching state.
            int contentState = mManageByAppsLayout.mContentSetting.getStateValue(1);
            // A state value of 2 or 3 shows the manage-by-apps entry, and any other value leaves
            // it out.
            if (UnboxedEnums.equals(contentState, 2)
                    || UnboxedEnums.equals(contentState, 3)) {
                l.add(mManageByAppsLayout.mManageByAppsLayoutGetter);
            }
            // The sync layout checks its own settings reference. It is added for every state
            // except 1, which inverts the kind of test used above.
            if (!UnboxedEnums.equals(
                    mSyncAcrossDevicesLayout.mContentPersonalizationSettings.getStateValue(1), 1)) {
                l.add(mSyncAcrossDevicesLayout.mLayout);
            }

            return l;
        }
    };

    public final Layout.LayoutGetter mManageSharingAppsLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {

            final Layout l = new Layout();

            Layout.Header.Builder b = (Layout.Header.Builder) new Layout.Header.Builder(-1, mContext.getResources(), "manage_app_sharing")
                    .title(R.string.manage_sharing_from_apps_title)
                    .detailsPane(R.string.manage_sharing_from_apps_desc);


            final String action = "com.amazon.device.settings.action.MANAGE_SHARING_FROM_APPS";
            b.intentAction(action);

            final Layout.Header header = b.build();

            // Give this header the manageAppsSettings as child.
            header.add(mManageSharingAppsSettingsLayoutGetter);

            l.add(header);

            return l;
        }
    };
}
