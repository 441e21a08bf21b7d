/*
 * Builds the default browser screen as a single top-level header whose child is the browser list
 * getter; the rows themselves come from DefaultBrowsersListLayoutGetter.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

/**
 * {@link Layout.LayoutGetter} to provide layout for default browser screen.
 */
public final class DefaultBrowserLayoutGetter extends Layout.LayoutGetter {

    public DefaultBrowserLayoutGetter(final BrowserPreference browserPreference) {
        this.mBrowserPreference = browserPreference;
    }

    @Override
    public final Layout get() {
        final Layout.Header header = new Layout.Header.Builder(-1,
                this.mBrowserPreference.mContext.getResources(), "default_browser_key",
                R.string.default_browser_title, R.string.default_browser_details).mHeader;
        // The shared getter from BrowserPreference is added, and its get reads mBrowserSelectedId
        // at the time it builds the rows.
        header.add(this.mBrowserPreference.mDefaultBrowsersListLayoutGetter);
        header.mParent = null;
        final Layout layout = new Layout();
        layout.mChildren.add(header);
        return layout;
    }

    public final BrowserPreference mBrowserPreference;
}
