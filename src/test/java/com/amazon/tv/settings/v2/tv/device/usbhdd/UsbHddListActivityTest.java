package com.amazon.tv.settings.v2.tv.device.usbhdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.amazon.tv.settings.v2.Start;
import com.amazon.tv.settings.v2.UsbDrive;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The recording drives screen lists the plugged-in drive from the device's external HDD service, to register. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = UsbDrive.class)
public class UsbHddListActivityTest {
    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        System.clearProperty("start.args");
    }

    @Test
    public void listsThePluggedInDrive() throws Exception {
        // A device below API 34 without the platform SDK: this screen and the external HDD settings service.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        UsbDrive.installHddServices(ScreenHost.app());
        UsbDrive.mount(false);
        ActivityController<UsbHddListActivity> screen = Robolectric.buildActivity(UsbHddListActivity.class).setup();
        List<String> texts = ScreenHost.texts(screen.get());
        // The list is fetched from the service off the UI thread.
        for (int i = 0; i < 100 && !texts.contains("Hard Drive 1"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            texts = ScreenHost.texts(screen.get());
        }
        assertTrue(texts.toString(), texts.contains("Hard Drive 1") && texts.contains("Not registered"));
        // Leaving the screen lets go of the service.
        screen.pause().stop();
    }

    @Test
    public void leavingTheScreensOfADeviceWithoutTheHddServiceIsQuiet() {
        // Below API 34 and no external HDD settings service: nothing is bound, so nothing is let go.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        ActivityController<UsbHddListActivity> list = Robolectric.buildActivity(UsbHddListActivity.class).setup();
        list.pause().stop();
        ActivityController<UsbHddSettingActivity> setting =
                Robolectric.buildActivity(UsbHddSettingActivity.class).setup();
        setting.pause().stop();
        assertTrue(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.STOPPED)
                .containsAll(List.of(list.get(), setting.get())));
    }

    @Test
    public void aConfirmationHandedToThePlatformSdkScreenIsShownOnlyThere() {
        // API 35: the platform SDK's dialog screen takes the request; this one shows nothing.
        UsbHddDialogActivity dialogs = Robolectric.buildActivity(UsbHddDialogActivity.class,
                new Intent("com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_CONFIRMATION_FIRST")
                        .putExtra("hddNum", 1)).setup().get();
        assertTrue(dialogs.isFinishing());
        assertEquals(com.amazon.tv.settings.v2.tv.device.usbhdd_ftve_sdk.UsbHddDialogActivity.class.getName(),
                shadowOf(dialogs).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theFormatProgressScreenClosesWhenItIsHidden() {
        // The second Yes turns the confirmation screen into the buttonless format progress screen.
        ActivityController<com.amazon.tv.settings.v2.tv.device.usbhdd_ftve_sdk.UsbHddDialogActivity> screen =
                Robolectric.buildActivity(com.amazon.tv.settings.v2.tv.device.usbhdd_ftve_sdk.UsbHddDialogActivity.class,
                        new Intent("com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_CONFIRMATION_SECOND")
                                .putExtra("hddNum", 1)).setup();
        screen.newIntent(new Intent("com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_FORMAT_PROGRESS")
                .putExtra("hddNum", 1));
        screen.pause().stop();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    @Config(shadows = Start.TvResources.class) // a TV, never in touch mode: a dialog's button has the focus
    public void aDriveIsRegisteredThroughBothConfirmations() throws Exception {
        // From the start command on API 35: Register, Yes on both confirmations (each answer goes back to the
        // list), then the device formats the drive.
        System.setProperty("start.args", "usb mount"
                + " start -n com.amazon.tv.settings.v2/.tv.device.usbhdd.UsbHddListActivity key DPAD_CENTER key DPAD_CENTER"
                + " key DPAD_RIGHT key DPAD_CENTER key DPAD_RIGHT key DPAD_CENTER wait 2000 key DPAD_RIGHT key DPAD_CENTER key BACK");
        new Start().run();
        assertEquals("The hard drive is ready for recordings.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Yes opens the rename screen, which hides (stops) the format screen, so it goes; BACK leads to the list.
        assertTrue(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next()
                instanceof com.amazon.tv.settings.v2.tv.device.usbhdd_ftve_sdk.UsbHddListActivity);
    }
}
