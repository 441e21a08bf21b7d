/*
 * Builds one action row per entry in BrowserPreference.BROWSER_PREFERENCE_ITEMS, in list order.
 * Each row uses the item's action id, metrics name, title and details. The row whose id equals
 * mBrowserSelectedId gets a check icon.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.models.PreferenceItem;
import com.amazon.tv.settingslib.Layout;

/**
 * {@link Layout.LayoutGetter} to provide layout for list of browsers.
 */
public final class DefaultBrowsersListLayoutGetter extends Layout.LayoutGetter {

    public DefaultBrowsersListLayoutGetter(final BrowserPreference browserPreference) {
        this.mBrowserPreference = browserPreference;
    }

    @Override
    public final Layout get() {
        final Layout layout = new Layout();
        final Resources res = this.mBrowserPreference.mContext.getResources();
        for (final PreferenceItem browserItem : BrowserPreference.BROWSER_PREFERENCE_ITEMS) {
            final int actionId = browserItem.mActionId;
            Layout.Action.Builder actionBuilder = new Layout.Action.Builder(res, -1, actionId, browserItem.mMetricsName);
            actionBuilder.title(browserItem.mTitleResId);
            // detailsPane returns the base builder type, so the result is cast back to keep access
            // to mAction.
            actionBuilder = (Layout.Action.Builder) actionBuilder.detailsPane(browserItem.mDetailsResId);
            // With mBrowserSelectedId at 902, only the second row gets the icon; at 0, the value
            // for no selection, no row does.
            if (this.mBrowserPreference.mBrowserSelectedId == actionId) {
                actionBuilder.mAction.mAppearance.mRightIcon =
                        actionBuilder.mRes.getDrawable(R.drawable.ic_list_check_selected);
            }
            layout.add(actionBuilder.mAction);
        }
        return layout;
    }

    public final BrowserPreference mBrowserPreference;
}
