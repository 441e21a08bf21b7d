/*
 * Holds the state of the default browser screen. onResume reads the stored browser setting on a
 * background executor. The read callback then runs on the main thread, records the chosen item id
 * in mBrowserSelectedId and notifies the availability callback. The two layout getters read that
 * id when they build the header and the browser list. The ids 901 and 902 tie the PreferenceItem
 * list to both lookup maps, so a new browser needs an entry in all three.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.google.common.util.concurrent.Futures;
import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.models.PreferenceItem;
import com.amazon.tv.settings.v2.util.Utils;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class BrowserPreference {

    public static final String TAG = Utils.getSafeTag(BrowserPreference.class.getSimpleName());
    public static final List<PreferenceItem> BROWSER_PREFERENCE_ITEMS = Collections.unmodifiableList(Arrays.asList(
            new PreferenceItem(R.string.silk_browser_title, 901, "browser_silk_key"),
            new PreferenceItem(R.string.firefox_browser_title, 902, "browser_firefox_key")));
    public final Context mContext;
    /**
     * Zero means no browser is selected, since no item uses that id.
     */
    public int mBrowserSelectedId;
    /**
     * Declared raw, so get returns Object and callers must cast; the keys are the stored setting
     * values.
     */
    public final ImmutableBiMap mBrowserPreferenceValueToItemIdMap = ImmutableBiMap.<String, Integer>builder()
            .put("silk", 901)
            .put("firefox", 902)
            .build();
    public final ImmutableMap mBrowserPreferenceActionIdToNameMap = ImmutableMap.<Integer, String>builder()
            .put(901, "com.amazon.cloud9")
            .put(902, "org.mozilla.tv.firefox")
            .build();

    public final BrowserPreferenceAvailabilityCallback mBrowserPreferenceAvailabilityCallback;

    public BrowserPreference(final Context context,
                             final BrowserPreferenceAvailabilityCallback browserPreferenceAvailabilityCallback) {
        mContext = context;
        mBrowserPreferenceAvailabilityCallback = browserPreferenceAvailabilityCallback;
    }

    /** Reads the selected browser off the main thread; the row shows once one is set. */
    public final void onResume() {
        Futures.addCallback(new BrowserPreferenceSettingHandler().getDeviceSettingValue(mContext),
                new BrowserPreferenceReadCallback(this), new BrowserMainThreadExecutor());
    }

    /**
     * Field initializers run before the constructor body, so these getters receive this while
     * mContext is still unset; they read it only later, in get.
     */
    public final DefaultBrowsersListLayoutGetter mDefaultBrowsersListLayoutGetter = new DefaultBrowsersListLayoutGetter(this);

    public final DefaultBrowserLayoutGetter mDefaultBrowserLayoutGetter = new DefaultBrowserLayoutGetter(this);

    public interface BrowserPreferenceAvailabilityCallback {
        void onPreferenceAvailable();
    }
}
