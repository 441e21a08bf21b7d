package com.amazon.tv.settings.v2.search;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search screen comes up with its keyboard and asks WorkManager about indexing (LiveData). */
@RunWith(RobolectricTestRunner.class)
public class SettingsSearchActivityTest {
    @Test
    public void searchScreenStartsAndStaysUp() {
        try {
            // on a device the manifest's startup provider sets WorkManager up; an earlier test may have
            androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYet) {
            androidx.work.WorkManager.initialize(RuntimeEnvironment.getApplication(),
                    new androidx.work.Configuration.Builder().build());
        }
        SettingsSearchActivity activity = Robolectric.buildActivity(SettingsSearchActivity.class,
                new Intent().setClass(RuntimeEnvironment.getApplication(), SettingsSearchActivity.class)).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
