/*
 * Base for wizard-driven Wi-Fi setup: builds a WizardForm inside the parent view and a
 * WifiSettings for that view's context, and holds its listener through a WeakReference so the
 * listener can still be collected.
 */
package com.amazon.tv.settings.v2.wifi;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.WifiSettings;
import com.amazon.tv.view.inputmethod.WizardForm;
import com.amazon.tv.view.inputmethod.WizardListener;

import java.lang.ref.WeakReference;

public abstract class WifiConfigurator implements WizardListener {

    public static final String TAG = Utils.getSafeTag("WifiConfigurator");
    public WeakReference<IWifiConfiguratorListener> mWifiConfiguratorListener;
    public final WizardForm mWizardForm;
    public final WifiSettings.WifiActionCallback mActionListener = null;
    public final Context mContext;
    public final WifiSettings mWifiSettings;

    public interface IWifiConfiguratorListener {
        void onConfiguratorDismissed();

        void onConfiguratorShown();
    }

    public WifiConfigurator(View parent) {
        this.mContext = parent.getContext();
        // Fails early when the view has no context, since both WizardForm and WifiSettings are
        // built from it.
        if (this.mContext == null) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(getClass().getSimpleName());
            sb2.append(" : missing context");
            String sb3 = sb2.toString();
            Log.e(TAG, sb3);
            throw new IllegalArgumentException(sb3);
        }
        // parent must be a ViewGroup, or the cast throws ClassCastException.
        this.mWizardForm = new WizardForm((ViewGroup) parent, this.mContext);
        this.mWifiSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
                        .createWifiSettings(this.mContext);
    }

    /**
     * Maps wizard codes to BuellerAccessPoint codes: 1 becomes WEP (0), 4 stays SAE, 0 and 5 give
     * an open network, and anything else, e.g. 2, becomes WPA/WPA2 (3).
     */
    public static BuellerAccessPoint createBuellerAccessPoint(int securityType, String ssid,
            String password) {
        if (securityType != 0) {
            if (securityType == 1) {
                return new BuellerAccessPoint(ssid, 0, password);
            }
            if (securityType == 4) {
                return new BuellerAccessPoint(ssid, 4, password);
            }
            if (securityType != 5) {
                return new BuellerAccessPoint(ssid, 3, password);
            }
        }
        return new BuellerAccessPoint(ssid);
    }
}
