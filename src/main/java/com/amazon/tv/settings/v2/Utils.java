/*
 * Groups stateless helpers used across Settings for platform-version checks, display and power
 * state, dialogs, broadcast interception, package inspection, string cleanup and remote-control
 * onboarding. None of the methods share fields, and each works only from its arguments and system
 * services, so they can be called in any order. The only lasting state any of them touches is the
 * global "is_luckyl_shown" setting, which makes the LuckyL onboarding broadcast go out at most
 * once per device.
 */
package com.amazon.tv.settings.v2;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.tv.OOBEActivityInformationProvider;
import com.android.server.power.AmazonPowerManager;

import java.io.File;
import java.util.List;

/**
 * Shared utilities for Settings
 */
public final class Utils {
    public static final String S_TAG = com.amazon.tv.settings.v2.util.Utils.getSafeTag("Utils");
    /**
     * Compared case-insensitively against Build.TYPE, and only builds whose type equals this value
     * get their MAC addresses masked.
     */
    private static final String MAC_USER_BUILD_TYPE = "user";
    /**
     * Replaces the first, second, fourth and fifth octets of a masked MAC address.
     */
    private static final String MAC_OCTET_MASK_WITH_DIRTY_JOB_AS_COMMENT = "xx";

    /**
     * For android FOS 7 builds, SDK level should correspond to 26
     * @return whether the Fire OS version is FOS 7 or later
     */
    public static boolean isFos7OrLater() {
        // True for API 26 and above, so it also holds on every build where isFos8OrLater or
        // isStreamlineFOS hold.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * For android FOS 8 builds, SDK level should correspond to 30
     * @return whether or not the Fire OS version is FOS 8 or later
     */
    public static boolean isFos8OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }


    /**
     * For android FOS 9/Streamline builds, SDK level should correspond to 34
     * @return whether or not the Fire OS version is Streamline or later
     */
    public static boolean isStreamlineFOS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }


    /**
     * Returns whether or not the current screen is lit.
     * Note, on a standard device, this is equivalent to whether
     * the TV is turned on or off.
     */
    public static boolean isScreenOn(Context context) {
        // Returns true as soon as any display reports a state other than STATE_OFF, so dozing or
        // unknown states count as on; with no displays at all the loop is skipped and the result
        // is false.
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        for (Display display : dm.getDisplays()) {
            if (display.getState() != Display.STATE_OFF) {
                return true;
            }
        }

        return false;
    }

    /**
     * Creates an information dialog specifying a title and an optional text view.
     * @param context
     * @param title title of the dialog
     * @param text text to be appeared below the title. If this is null/empty,
     *             then layout would be retained to look like a progress dialog with the original
     *             design, where title is at the center
     * @param keepScreenOn Doesn't allow the screen to go to sleep.
     * @param centerAlignment Set the displayed text to center alignment when true, and left
     *                        alignment when false.
     */
    public static AlertDialog createInfoDialog(final Context context,
                                               final String title,
                                               final String text,
                                               final boolean keepScreenOn,
                                               final boolean centerAlignment) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The casts to RelativeLayout.LayoutParams below assume the title and text views sit
        // directly in a RelativeLayout in this layout; the null checks only cover views that have
        // no params.
        final View infoDialogView = inflater.inflate(R.layout.info_dialog, null);
        infoDialogView.setKeepScreenOn(keepScreenOn);
        final TextView titleView = infoDialogView.findViewById(R.id.info_dialog_title);
        if (centerAlignment) {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleView.setLayoutParams(layoutParams);
            }
        }
        titleView.setText(title);
        // The title starts fully transparent and fades in to opaque once the view is shown.
        titleView.setAlpha(0f);
        titleView.animate().alpha(1f);
        final TextView textView = infoDialogView.findViewById(R.id.info_dialog_text);
        // TextUtils.isEmpty treats null and empty text alike: the text view is removed from layout
        // (GONE, not INVISIBLE) so it takes no space, and the title gets the progress-dialog
        // padding instead.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            // If there is no text shown, pad the title
            // like a progress dialog.
            final Resources resources = context.getResources();
            final int leftPadding = resources.getDimensionPixelSize(R.dimen.progress_dialog_left_padding);
            final int topPadding = resources.getDimensionPixelSize(R.dimen.progress_dialog_title_top_padding);
            final int rightPadding = resources.getDimensionPixelSize(R.dimen.progress_dialog_right_padding);
            final int bottomPadding = resources.getDimensionPixelSize(R.dimen.progress_dialog_title_bottom_padding);
            titleView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        } else {
            // Centering the text needs both the layout rule, which centers the view in its parent,
            // and Gravity.CENTER, which centers the lines inside the view; gravity is only set
            // when the params exist.
            if (centerAlignment) {
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    textView.setLayoutParams(layoutParams);
                    textView.setGravity(Gravity.CENTER);
                }
            }
            textView.setText(text);
        }
        // The dialog cannot be dismissed with back or an outside touch, so the caller must dismiss
        // it itself.
        return builder.setView(infoDialogView).setCancelable(false).create();
    }

    /**
     * Registers a high-priority receiver that aborts search and home long-press broadcasts
     * @param tag the log tag used when a broadcast is cancelled
     */
    public static BroadcastReceiver registerBroadcastAborter(final Context context,
    final String tag) {
        IntentFilter filter =
        new IntentFilter("com.amazon.intent.action.SEARCH");
        filter.addAction("com.amazon.tv.action.HOME_LONGPRESSED");
        // Priority 999 places this receiver ahead of lower-priority receivers of an ordered
        // broadcast, which is what lets abortBroadcast stop delivery to them.
        filter.setPriority(999);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(tag, "Cancelling: " + intent.getAction());
                // abortBroadcast only has effect on ordered broadcasts; a normal broadcast of
                // these actions still reaches every receiver.
                abortBroadcast();
            }
        };
        context.registerReceiver(receiver, filter);
        // The receiver stays registered on the given context until the caller passes this returned
        // instance to unregisterReceiver.
        return receiver;
    }

    /**
     * Determines if a package is locally available in its offloaded state
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static boolean isPackageOffloaded(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo info = packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info == null) {
                return false;
            } else {
                // Bit 0x40000 of the flags is the one this check treats as marking a locally
                // installed package.
                final boolean locallyInstalled = (info.flags & 0x40000) != 0;
                // A package counts as offloaded only when that bit is clear, sourceDir is set and
                // the file at sourceDir is missing; a set bit, a null sourceDir or an unknown
                // package all give false.
                if (!locallyInstalled && info.sourceDir != null) {
                    // if package is not installed locally, and
                    // there is a sourceDir - a valid apk path
                    // available referring to its location on disk,
                    // check if that sourceDir exists or not.
                    // If it exists - not offloaded. Else - offloaded.
                    return !isAppAvailable(info);
                } else {
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(S_TAG, "Exception thrown while determining if " + packageName + " is offloaded", e);
        }

        return false;
    }

    /**
     * Returns true if the input activity string is present to start an activity
     * @param activityAction String
     * @return true if the activity is found
     */
    public static boolean isActivityPresent(Context context, final String activityAction) {
        Intent intent = new Intent(activityAction);
        // Any number of matching activities counts as present; only zero matches gives false.
        return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    /**
     * Put the device to sleep in a backward compatible way
     *
     * @param context {@link Context} used to access device features
     * @param service Service providing access to the SettingsCore functionality
     */
    public static void sleep(final Context context, final ISettingsCoreService service) {
        PackageManager packageManager = context.getPackageManager();
        boolean supports_power_manager =
                packageManager.hasSystemFeature("com.fireos.sdk.amazon_power_manager");
        // Devices reporting the amazon_power_manager feature sleep through that system service;
        // others fall back to the SettingsCore service, and on those a null service only logs and
        // does nothing.
        if (supports_power_manager) {
            Log.i(S_TAG, "Putting the device to sleep");
            AmazonPowerManager pm =
                    (AmazonPowerManager) context.getSystemService("amazonpowermanagerservice");
            pm.putDeviceToSleep(true);
        } else {
            if (service == null) {
                Log.e(S_TAG, "Cannot put device to sleep: settingsCoreService is null");
                return;
            }
            try {
                service.putDeviceToSleep();
            } catch (final RemoteException e) {
                Log.e(S_TAG, "Unable to put device to sleep.", e);
            }
        }
    }

    /**
     * Determines whether or not the given package is installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName, int flags) {
        boolean installed = false;
        try {
            // Only the absence of a NameNotFoundException matters; the returned info is discarded.
            context.getPackageManager().getPackageInfo(packageName, flags);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Leave as false
        }

        return installed;
    }

    /**
     * isAppAvailable takes in applicationInfo and checks
     * if the app is installed and also it's apk is available
     * on the system.
     * @param appInfo ApplicationInfo
     * @return boolean true - if app apk is available, else false
     */
    public static boolean isAppAvailable(ApplicationInfo appInfo) {
        // A null sourceDir is checked first so that File is never built from null; the result is
        // whether the APK file currently exists on disk.
        return (appInfo.sourceDir != null && new File(appInfo.sourceDir).exists());
    }

    /**
     * True when the eth0 interface exists and is up. A missing interface or a SocketException
     * counts as Ethernet off.
     */
    public static boolean isEthernetInterfaceEnabled() {
        try {
            java.net.NetworkInterface ethernet = java.net.NetworkInterface.getByName("eth0");
            return ethernet != null && ethernet.isUp();
        } catch (java.net.SocketException e) {
            Log.e(S_TAG, "Unable to fetch Ethernet interface state", e);
            return false;
        }
    }

    /**
     * Strips quotes for the input string. Eg "some_string" -> some_string
     * If the quotes are not present the string in not modified.
     */
    public static String removeDoubleQuotes(String string) {
        int length = string.length();
        // The length check keeps a single '"' from being treated as both opening and closing
        // quote. For example "abc" in quotes becomes abc, a pair of quotes alone becomes an empty
        // string, and abc" is returned as is.
        if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1)) == '"') {
            return string.substring(1, length - 1);
        }
        return string;
    }

    /**
     * Method to mask Mac-ID for user builds.
     *
     * @param macAddresses : macAddresses to be masked
     * @return : returns masked macAddress
     */
    public static String maskMACAddress(final String macAddresses) {
        String returnMacAddresses = macAddresses;
        // On any build type other than user the input is returned untouched, including null.
        if (Build.TYPE.equalsIgnoreCase(MAC_USER_BUILD_TYPE)) {
            StringBuilder maskedMacAddress = new StringBuilder();
            if (macAddresses != null) {
                // Only an address with exactly six colon-separated parts is masked:
                // aa:bb:cc:dd:ee:ff becomes xx:xx:cc:xx:xx:ff, keeping the third and sixth octets.
                // Any other shape, such as a dash-separated address, is copied through unmasked.
                String[] macStrings = macAddresses.split(":");
                if (macStrings.length == 6) {
                    maskedMacAddress.append(MAC_OCTET_MASK_WITH_DIRTY_JOB_AS_COMMENT).append(":")
                            .append(MAC_OCTET_MASK_WITH_DIRTY_JOB_AS_COMMENT).append(":")
                            .append(macStrings[2]).append(":")
                            .append(MAC_OCTET_MASK_WITH_DIRTY_JOB_AS_COMMENT).append(":")
                            .append(MAC_OCTET_MASK_WITH_DIRTY_JOB_AS_COMMENT).append(":")
                            .append(macStrings[5]);
                } else {
                    maskedMacAddress.append(macAddresses);
                }
            }
            // On user builds a null input leaves the builder empty, so the result is an empty
            // string rather than null.
            returnMacAddresses = maskedMacAddress.toString();
        }

        return returnMacAddresses;
    }

    /** The device is still in its OOBE sequence: the OOBE activity is not disabled yet. */
    public static boolean isOobeBoot(Context context) {
        try {
            return context.getPackageManager().getComponentEnabledSetting(
                    OOBEActivityInformationProvider.getOOBEActivityComponentName(context))
                    != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        } catch (IllegalArgumentException | IllegalStateException e) {
            return false;
        }
    }

    /**
     * Starts the LuckyLSetup once, if the device supports device control
     * and is not in the OOBE sequence.
     **/
    public static void startLuckyLOnBoardingIfNecessary(Context context, List<String> rControllerMacAddress) {
        PackageManager packageManager = context.getPackageManager();
        boolean supports_device_control = packageManager.hasSystemFeature("amazon.software.device_control");
        if (!supports_device_control) {
            Log.i(S_TAG, "Not showing LuckyLSetup as the device does not support DC");
            return;
        }
        // Starts as true so the onboarding is skipped unless the OOBE activity is found to be
        // disabled; any other enabled state, including the default, counts as still in OOBE.
        boolean launchedFromOOBE = true;

        try {
            ComponentName oobeActivityComponentName = OOBEActivityInformationProvider.getOOBEActivityComponentName(context);
            int enabledSetting = context.getPackageManager().getComponentEnabledSetting(oobeActivityComponentName);
            if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                launchedFromOOBE = false;
            }
        } catch (IllegalArgumentException e) {
            // An OOBE component the package manager does not know throws IllegalArgumentException,
            // and that case is treated as OOBE finished.
            Log.e(S_TAG, "OOBE state couldn't be detected", e);
            launchedFromOOBE = false;
        }

        if (launchedFromOOBE) {
            Log.i(S_TAG, "Currently in OOBE sequence. Not showing LuckyLSetup");
            return;
        }

        // A missing setting reads as 0, so a device that has never run the onboarding sends the
        // broadcast.
        boolean isLuckyLShown = Settings.Global.getInt(context.getContentResolver(), "is_luckyl_shown", 0) != 0;

        if (!isLuckyLShown) { // send broadcast
            Log.i(S_TAG, "Starting LuckyLSetup.");
            Intent notifyDeviceControlforDC = new Intent("com.amazon.tv.devicecontrolsettings.LUCKYL_REMOTE_PAIRED_ACTION");
            // The remote controller MAC addresses are passed as a string array extra under the key
            // mac.
            String[] mac = rControllerMacAddress.toArray(new String[rControllerMacAddress.size()]);
            Bundle extra = new Bundle();
            extra.putStringArray("mac", mac);
            notifyDeviceControlforDC.putExtras(extra);
            // Only receivers holding the REMOTE permission get the broadcast. The flag below is
            // written right after sending, so later calls take the already-done branch even if no
            // receiver acted on it.
            context.sendBroadcast(notifyDeviceControlforDC, "com.amazon.tv.devicecontrolsettings.REMOTE");
            Settings.Global.putInt(context.getContentResolver(), "is_luckyl_shown", 1);
        } else {
            Log.i(S_TAG, "LuckyLSetup already done");
        }
    }
}
