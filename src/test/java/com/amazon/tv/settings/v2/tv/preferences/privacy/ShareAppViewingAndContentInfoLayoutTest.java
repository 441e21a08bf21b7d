/*
 * Tests that the content personalization dialog's On and Off listeners write the state through the
 * sharing service and that the layout's first row then shows it. The service is a dynamic proxy
 * over IAlbertoSettingsService backed by the mStored map, so every write can be read straight
 * back. A stub DialogInterface records dismiss.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.amazon.tv.sdk.alberto.personalization.settings.AlbertoServiceProvider;
import com.amazon.tv.sdk.alberto.personalization.settings.ContentPersonalizationSettings;
import com.amazon.tv.sdk.alberto.personalization.settings.IAlbertoSettingsService;
import com.amazon.tv.settingslib.Layout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * "Share App Viewing and Content Info" under Manage Sharing from Apps: the dialog's On and Off
 * buttons store the content personalization state in the sharing service, and the row shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAppViewingAndContentInfoLayoutTest {
    /**
     * Stands in for the service's storage, keyed by feature name; a feature never written reads as
     * 0.
     */
    private final Map<String, Integer> mStored = new HashMap<>();
    private boolean mDismissed;

    /**
     * Only dismiss is recorded, so the test can check that a click closes the dialog.
     */
    private final DialogInterface mDialog = new DialogInterface() {
        @Override
        public void cancel() {
        }

        @Override
        public void dismiss() {
            mDismissed = true;
        }
    };

    private ShareAppViewingAndContentInfoLayout layout() {
        AlbertoServiceProvider provider = new AlbertoServiceProvider();
        // The JDK proxy routes every interface call into the lambda below, and any method other
        // than the two handled throws UnsupportedOperationException, so an unexpected service call
        // fails the test.
        provider.mAlbertoSettingsService = (IAlbertoSettingsService) Proxy.newProxyInstance(
                IAlbertoSettingsService.class.getClassLoader(), new Class<?>[] {IAlbertoSettingsService.class},
                (proxy, method, args) -> switch (method.getName()) {
                    // An unwritten feature reports 0, which the row shows as Off.
                    case "getState" -> mStored.getOrDefault((String) args[0], 0);
                    case "setStateForFeature" -> {
                        mStored.put((String) args[0], (Integer) args[1]);
                        yield null;
                    }
                    default -> throw new UnsupportedOperationException(method.getName());
                });
        // 2001 is the action id that shownState expects the first row to carry.
        return new ShareAppViewingAndContentInfoLayout(RuntimeEnvironment.getApplication(), 2001,
                new ContentPersonalizationSettings(provider));
    }

    private static String shownState(ShareAppViewingAndContentInfoLayout layout) {
        Layout.Action row = (Layout.Action) layout.mLayoutGetter.get().mChildren.get(0);
        assertEquals(2001, row.mActionId);
        // The description is read through its getter at each call, so it reflects whatever the
        // service holds after the latest click.
        return row.mAppearance.mDescriptionGetter.get();
    }

    @Test
    public void onAndOffButtonsStoreTheSharingChoice() {
        ShareAppViewingAndContentInfoLayout layout = layout();
        assertEquals("Off", shownState(layout));

        // The positive click must store 1 under CONTENT_PERSONALIZATION, switch the row to On and
        // dismiss the dialog.
        new ContentPersonalizationOnClickListener(layout).onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(1), mStored.get("CONTENT_PERSONALIZATION"));
        assertEquals("On", shownState(layout));
        assertEquals(true, mDismissed);

        // The Off listener stores 0 and the row returns to Off; mDismissed is already true from
        // the first click, so it is not checked again.
        new ContentPersonalizationOffClickListener(layout).onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Integer.valueOf(0), mStored.get("CONTENT_PERSONALIZATION"));
        assertEquals("Off", shownState(layout));
    }
}
