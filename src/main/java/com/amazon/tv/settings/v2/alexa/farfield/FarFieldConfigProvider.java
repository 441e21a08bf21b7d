/*
 * Configures remote config fetching for the far-field screen. The constructor hands the model
 * class and the fixed parameter set to BaseConfigProvider. It then adds country of purchase,
 * device model and OEM model to the request attributes, skipping any that is null. processConfig
 * only logs a fetch, getDefaultConfig supplies an empty device model, and isEnabled always answers
 * true.
 */
package com.amazon.tv.settings.v2.alexa.farfield;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.tv.settings.v2.remoteconfig.BaseConfigProvider;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.AttributesImpl;

public final class FarFieldConfigProvider extends BaseConfigProvider {
    public static final String TAG = Utils.getSafeTag("FarFieldConfigProvider");

    // OOBE config parameters
    public static final ArcusConfigParams ARCUS_PARAMS =
            new ArcusConfigParams(
            "arn:aws:remote-config:us-west-2:000000000000:appConfig:APP_CONFIG_ID_1",
            "arn:aws:remote-config:us-west-2:000000000000:appConfig:APP_CONFIG_ID_2",
            "RemoteConfigOOBEEndpoint");

    public FarFieldConfigProvider(final Context context) {
        super(context, FarFieldDeviceConfigModel.class, ARCUS_PARAMS);

        // Attributes go onto the manager obtained from the base class, and each one below is added
        // only when its value is non-null.
        AttributesImpl mAttributes = getRemoteConfigManager().mAttributes;

        // Set Arcus attributes
        String cop = Utils.getCountryOfPurchase(getMContext());
        if (cop != null) {
            mAttributes.addAttributePrivate(cop, "countryOfPurchase");
        }
        String deviceModel = Build.MODEL;
        if (deviceModel != null) {
            mAttributes.addAttributePrivate(deviceModel, "deviceModel");
        }
        String oemModel = SystemPropertyUtil.getProperty("ro.product.oemmodel");
        if (oemModel != null) {
            mAttributes.addAttributePrivate(oemModel, "oemModel");
        }
        Log.i(TAG, "Set OOBE Arcus attributes: cop=" + cop + ", deviceModel=" + deviceModel + ", oemModel=" + oemModel);
    }

    @Override
    public final void processConfig(final Object config) {
        final FarFieldDeviceConfigModel configModel = (FarFieldDeviceConfigModel) config;
        Log.i(TAG, "FarField config fetched from Arcus");
    }

    @Override
    public final Object getDefaultConfig() {
        return new FarFieldDeviceConfigModel();
    }

    @Override
    public final boolean isEnabled(final Context context) {
        return true;
    }
}
