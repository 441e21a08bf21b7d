package com.amazon.tv.settings.v2.tv.network.wifi.configurator;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiNetworkDelegate;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiSecurity;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.wifi.BuellerAccessPoint;
import com.amazon.tv.settings.v2.wifi.WifiConfigurator;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.WifiSettings;
import com.amazon.tv.view.inputmethod.WizardForm;
import com.amazon.tv.view.inputmethod.WizardListener;

import java.lang.ref.WeakReference;

/**
 * Base for Wi-Fi setup forms: owns the WizardForm built on the given view and routes connection
 * requests to the platform or to WifiSettings.
 */
public abstract class AbstractWifiConfigurator implements WizardListener {
    public static final String TAG = Utils.getSafeTag("AbstractWifiConfigurator");

    public final Context mContext;
    public final WizardForm mWizardForm;
    public final WifiSettings mWifiSettings;
    public final WifiSettings.WifiActionCallback mActionListener;

    public ConfiguratorListener mConfiguratorListener;
    public WeakReference<WifiConfigurator.IWifiConfiguratorListener> mWifiConfiguratorListener;

    /**
     * The view is cast to ViewGroup, so passing any other kind of View fails with
     * ClassCastException.
     */
    public AbstractWifiConfigurator(View view) {
        // WizardForm needs a parent container, so the view must provide a non-null context.
        mContext = view.getContext();
        if (mContext == null) {
            final String err = getClass().getSimpleName() + " : missing context";
            Log.e(TAG, err);
            throw new IllegalArgumentException(err);
        }
        mWizardForm = new WizardForm((ViewGroup) view, mContext);

        // Initialize WifiSettings
        mWifiSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
                .createWifiSettings(mContext);
        // WifiSettings is always given a null action callback, so this class gets no result from
        // the pre-34 connect path.
        mActionListener = null;
    }

    // Instantiate our AbstractWifiAccessPoint
    public static BuellerAccessPoint createBuellerAccessPoint(final String mSSID,
                                                               final WifiSecurity mSecurity, final String password) {
        // Maps WifiSecurity to the integer type BuellerAccessPoint expects; NONE and OWE get the
        // SSID-only constructor, so any password is dropped.
        return switch (mSecurity) {
            case NONE, OWE ->
                // Open security types need no password.
                    new BuellerAccessPoint(mSSID);
            case WEP ->
                    new BuellerAccessPoint(mSSID, 0, password);
            case PSK ->
                    new BuellerAccessPoint(mSSID, 3, password);
            // When WPA3 SAE is not supported, the network is configured as type 3, the same as
            // PSK, with the same password.
            case SAE -> // Utils has logic to determine if this is supported and we want to use it if so
                    Utils.isWpa3SaeSupported(SettingsApplication.sInstance.getApplicationContext()) ?
                            new BuellerAccessPoint(mSSID, 4, password) :
                            new BuellerAccessPoint(mSSID, 3, password);
            default ->
                // Any other security type falls back to a PSK access point.
                    new BuellerAccessPoint(mSSID, 3, password);
        };
    }

    /**
     * On API 34 or later the network is added through WifiManager and the returned id is
     * connected; a failed add returns -1, which is logged, not connected, and answered with false.
     */
    public final boolean connect(final WifiConfiguration wifiConfiguration) {
        if (Utils.isBuildVersion34orLater()) {
            final WifiNetworkDelegate wifiNetworkDelegate = WifiNetworkDelegate.getInstance(mContext);
            final int netId = wifiNetworkDelegate.mWifiManager.addNetwork(wifiConfiguration);
            if (netId == -1) {
                Log.e(TAG, "connect : addNetwork failed");
                return false;
            }
            wifiNetworkDelegate.connectToNetwork(netId);
        } else {
            mWifiSettings.connectToNetwork(wifiConfiguration, mActionListener);
        }
        return true;
    }

    /** May hold back a submit, e.g. to ask about the Wi-Fi locker first. */
    public interface ConfiguratorSubmitListener {
        /** True when the submit should wait for onSubmit's answer. */
        boolean isListenerReady();

        void onSubmit(ConfiguratorSubmitListenerCallback callback);
    }

    /** Carries the answer that lets a held-back submit go on. */
    public interface ConfiguratorSubmitListenerCallback {
        /** The user's answer to the locker question; the submit then goes on. */
        void onResult(boolean accepted);

        void proceedFormSubmission();
    }

    /** Told when the form is submitted or cancelled. */
    public interface ConfiguratorListener {
        void onSubmit();

        void onCancel();
    }
}
