package com.amazon.tv.settings.v2.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Factory reset from the Device screen's intent: confirm, wipe, then the system's master clear. */
@RunWith(RobolectricTestRunner.class)
public class FactoryResetActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the app's start queues services of its own (the overlay check)
        shadowOf(app).clearStartedServices();
    }

    private AlertDialog openConfirmDialog() throws Exception {
        Intent intent = new Intent("android.settings.BACKUP_AND_RESET_SETTINGS");
        String cls = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup();
        // the parental-control check runs on a worker thread, then the dialog comes up on the main one
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent nextStartedServiceOf(Class<?> cls) {
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void confirmedResetEndsInTheSystemMasterClear() throws Exception {
        openConfirmDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = nextStartedServiceOf(FactoryResetService.class);
        Robolectric.buildService(FactoryResetService.class, service).create().startCommand(0, 1);
        // no remote answers the wipe and no OOBE the deregistration: the 9 s timeout carries on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // the partner-hook services are looked up in the background before the master clear goes out
        Intent clear = null;
        for (int i = 0; i < 100 && clear == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("android.intent.action.FACTORY_RESET".equals(sent.getAction())) {
                    clear = sent;
                }
            }
        }
        assertEquals("com.android.server.MasterClearReceiver", clear.getComponent().getClassName());
        assertTrue((clear.getFlags() & Intent.FLAG_RECEIVER_FOREGROUND) != 0);
    }

    @Test
    public void cancelStartsNoReset() throws Exception {
        openConfirmDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedServiceOf(FactoryResetService.class));
    }
}
