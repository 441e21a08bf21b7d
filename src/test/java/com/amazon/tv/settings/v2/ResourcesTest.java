/*
 * Checks that the app's merged resources and manifest load under Robolectric. The app_name string
 * and the package name must come back as the app declares them.
 */
package com.amazon.tv.settings.v2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appResourcesAreLinked() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Settings", context.getString(R.string.app_name));
        assertEquals("com.amazon.tv.settings.v2", context.getPackageName());
    }
}
