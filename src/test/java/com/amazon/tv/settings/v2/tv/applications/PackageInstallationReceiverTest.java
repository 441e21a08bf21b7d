/*
 * Feeds PackageInstallationReceiver two package broadcasts in one Robolectric test. It collects
 * the package names its callback receives and checks that a named package is passed on while a
 * broadcast without data is dropped.
 */
package com.amazon.tv.settings.v2.tv.applications;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageInstallationReceiverTest {
    @Test
    public void packageBroadcastPassesPackageNameAndIgnoresIntentWithoutData() {
        List<String> seen = new ArrayList<>();
        PackageInstallationReceiver receiver = new PackageInstallationReceiver(seen::add);

        receiver.onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
        // This intent has no data URI, so it carries no package name; the list must stay at the
        // one earlier entry.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_PACKAGE_REMOVED));

        assertEquals(List.of("com.example.app"), seen);
    }
}
