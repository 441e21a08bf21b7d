/*
 * Builds the controllers and Bluetooth part of the settings search index. Nothing is returned
 * unless the system config enables controller settings. Multi-model Fire TV devices then get only
 * the section card. Other devices also get remote, game controller, optional mobile device and
 * other Bluetooth device hints, and each of these is a parent with one pairing child that
 * deep-links to its own pairing action. The remote titles and the descriptions of the remote and
 * game controller entries switch to smart TV wording based on device type and Alexa support.
 */
package com.amazon.tv.settings.v2.search.providers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SettingsSearchProvider;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.tv.models.SystemConfig;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.util.UserLocationManager;
import com.amazon.venezia.flavorutils.FlavorHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class SettingsControllersAndBluetoothSearchHintProvider extends SettingsSearchProvider {
    public final Context mContext = SettingsApplication.sInstance.getApplicationContext();
    public final SystemConfig mSystemConfig = DeviceConfig.getSystemConfig(this.mContext);

    @Override
    public final ArrayList getSettingsSearchTree() {
        ArrayList<SearchHint> hints = new ArrayList<>();
        // These device checks run before the showControllersSettings test, so they are evaluated
        // even when the method returns an empty list.
        boolean isMFTSmartTv = DeviceInfo.getInstance().isMultiModelFTVDevice();
        Context context = this.mContext;
        boolean isRseDevice = DeviceConfig.isRseDevice(context);
        boolean isAlexaSupported = Utils.isAlexaSupported(context, UserLocationManager.getPreferredMarketplace());
        // Marks an RSE device without Alexa, which keeps the generic remote wording even on a
        // smart TV.
        boolean isSmartTvWithoutAlexa = isRseDevice && !isAlexaSupported;
        PackageManager packageManager = context.getPackageManager();
        if (!this.mSystemConfig.showControllersSettings) {
            return hints;
        }
        hints.add(new SearchHint.SearchHintBuilderUsingContext(context).id("controllers_and_bluetooth_card").title(R.string.controllers_and_bluetooth_devices_card).deepLinkAction("android.settings.CONTROLLERS_SETTINGS").build());
        if (!isMFTSmartTv) {
            int remoteControlTitle = R.string.remote_control_settings_pref;
            int remoteControlDesc = R.string.remote_control_settings_details;
            // Smart TV wording applies only on a smart TV that is not an RSE device lacking Alexa.
            // For example, an RSE smart TV with no Alexa gives isSmartTvWithoutAlexa true and
            // keeps the default strings.
            if (Utils.isSmartTv(context) && !isSmartTvWithoutAlexa) {
                // First-party smart TVs get a separate remote title, and every other smart TV gets
                // the generic smart TV title.
                remoteControlTitle = DeviceInfo.getInstance().is1PSmartTV() ? R.string.remote_control_settings_pref_smart_tv_first_party : R.string.remote_control_settings_pref_smart_tv;
                remoteControlDesc = R.string.remote_control_settings_details_smart_tv;
            }
            int remoteGameControllerDesc = (Utils.isSmartTv(context) && !isSmartTvWithoutAlexa) ? R.string.remote_game_controllers_settings_details_smart_tv : R.string.remote_game_controllers_settings_details;
            // The add_new_remote child uses pair_remote_pref for both its title and its
            // description.
            SearchHint remoteHint = new SearchHint.SearchHintBuilderUsingContext(context).id("firetv_remotes").title(remoteControlTitle).description(remoteControlDesc).children(FlavorHelpers.buildSearchHint(context, "add_new_remote", R.string.pair_remote_pref, R.string.pair_remote_pref, "com.amazon.device.settings.action.HURLEY")).deepLinkAction("android.settings.CONTROLLERS_SETTINGS").build();
            SearchHint gameHint = new SearchHint.SearchHintBuilderUsingContext(context).id("game_controllers").title(R.string.remote_game_controllers_settings_pref).description(remoteGameControllerDesc).children(FlavorHelpers.buildSearchHint(context, "add_game_controller", R.string.pair_game_controller_pref, R.string.pair_game_controller_description, "com.amazon.device.settings.action.GAMEPADS")).deepLinkAction("android.settings.CONTROLLERS_SETTINGS").build();
            // The two hints are copied into a list in the order remote, then game controller, with
            // a null check on each, so a null hint throws NullPointerException instead of being
            // indexed.
            Object[] controllerHints = {remoteHint, gameHint};
            ArrayList controllerHintList = new ArrayList<>(2);
            for (int index = 0; index < 2; index++) {
                Object hint = controllerHints[index];
                Objects.requireNonNull(hint);
                controllerHintList.add(hint);
            }
            hints.addAll(Collections.unmodifiableList(controllerHintList));
            // Mobile device hints are added only when the platform declares the A2DP sink system
            // feature, meaning the device can receive audio from phones.
            if (packageManager.hasSystemFeature("com.amazon.device.a2dp_sink.enabled")) {
                hints.add(new SearchHint.SearchHintBuilderUsingContext(context).id("mobile_devices").title(R.string.mobile_device_settings_pref).description(R.string.mobile_device_settings_details).children(FlavorHelpers.buildSearchHint(context, "add_mobile_devices", R.string.pair_mobile_device_pref, R.string.pair_mobile_device_description, "com.amazon.device.settings.action.MOBILE_DEVICES")).deepLinkAction("android.settings.CONTROLLERS_SETTINGS").build());
            }
            DeviceInfo.getInstance();
            // Other Bluetooth devices are always indexed for devices that are not multi-model,
            // after the optional mobile devices entry.
            hints.add(new SearchHint.SearchHintBuilderUsingContext(context).id("other_bluetooth_devices").title(R.string.input_device_settings_pref).description(R.string.input_device_settings_details).children(FlavorHelpers.buildSearchHint(context, "pair_bluetooth_device", R.string.pair_input_device_pref, R.string.pair_input_device_description, "com.amazon.device.settings.action.INPUT_DEVICES")).deepLinkAction("android.settings.CONTROLLERS_SETTINGS").build());
        }
        return hints;
    }
}
