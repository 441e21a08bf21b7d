/*
 * Builds a Wi-Fi connection form for one access point and connects to it when submitted. The
 * constructor creates a password field plus optional static-IP fields and chains them into the
 * WizardForm, which then calls back through the WizardListener methods here. validateField checks
 * only the password and stores it on the access point's BuellerAccessPoint. submitForm may hand
 * off to a submit listener, and WifiLockerSubmitCallback later resumes it; otherwise it goes
 * straight to submitFormInternal. That method connects by DHCP or by static settings and records
 * any failure in mErrorMessageId, which getSubmitErrorMessage reads back.
 */
package com.amazon.tv.settings.v2.tv.network.wifi.configurator;

import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiAccessPoint;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiSecurity;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.wifi.BuellerAccessPoint;
import com.amazon.tv.settings.v2.wifi.ScannerController;
import com.amazon.tv.settings.v2.wifi.WifiConfigurator;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutAdapter;
import com.amazon.tv.settingslib.analytics.CevicheMetrics;
import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;
import com.amazon.tv.view.inputmethod.WizardField;

import java.lang.ref.WeakReference;
import java.net.InetAddress;

import com.amazon.tv.UnhandledException;

/**
 * Use this class to connect to a new protected network.
 * This will create a form with different options such as the password and to
 * set static settings that might require the access point details
 */
public final class WifiAccessPointConfigurator extends AbstractWifiConfigurator {
    public static final String TAG = Utils.getSafeTag("WifiAccessPointConfigurator");
    public final WizardField mPassword;
    public final WizardField mIpAddress;
    public final WizardField mNetworkPrefixLength;
    public final WizardField mGateway;
    public final WizardField mDNS1;
    public final WizardField mDNS2;
    public final WifiAccessPoint mWifiAccessPoint;
    public final AbstractWifiConfigurator.ConfiguratorSubmitListener mConfiguratorSubmitListener;
    public final CevicheMetricsHelper mCevicheMetricsHelper;
    /**
     * Holds 0 when the last submit succeeded, or the string resource id of its failure message.
     */
    public int mErrorMessageId = 0;

    public WifiAccessPointConfigurator(View view, WifiAccessPoint wifiAccessPoint,
        ScannerController wifiManager, AbstractWifiConfigurator.ConfiguratorSubmitListener configuratorSubmitListener) {
        super(view);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Wifi Access Point: " + wifiAccessPoint);
        }
        // WeakReference, so this form never keeps the scanner's listener from being garbage
        // collected; every use checks get() for null.
        mWifiConfiguratorListener = new WeakReference<>(wifiManager);
        mWifiAccessPoint = wifiAccessPoint;
        mPassword = new WizardField(1, null);
        mPassword.setHint(mContext.getString(R.string.wifi_password_hint));
        mPassword.setLabel(mContext.getString(R.string.network_password_text, wifiAccessPoint.mSSID));
        mPassword.setAllowEmpty();
        // The icon is set, and the field marked modified, only when it differs from 1, so an
        // unchanged field is not flagged.
        if (mPassword.mFieldIcon != 1) {
            mPassword.mFieldIcon = 1;
            mPassword.mModified = true;
        }
        mIpAddress = new WizardField(8, null);
        mIpAddress.setHint(mContext.getString(R.string.wifi_ip_address_hint));
        mIpAddress.setLabel(mContext.getString(R.string.ipaddress_prompt));
        mIpAddress.setAllowEmpty();
        mNetworkPrefixLength = new WizardField(3, null);
        mNetworkPrefixLength.setHint(mContext.getString(R.string.ethernet_network_prefix_length_hint));
        mNetworkPrefixLength.setLabel(mContext.getString(R.string.network_prefix_length_prompt));
        mNetworkPrefixLength.setAllowEmpty();

        mGateway = new WizardField(8, null);
        mGateway.setHint(mContext.getString(R.string.wifi_gateway_hint));
        mGateway.setLabel(mContext.getString(R.string.wifi_gateway));
        mGateway.setAllowEmpty();

        // Unlike the other static fields, neither DNS field calls setAllowEmpty, yet a blank DNS2
        // is still accepted later at submit.
        mDNS1 = new WizardField(8, null);
        mDNS1.setHint(mContext.getString(R.string.wifi_dns1_hint));
        mDNS1.setLabel(mContext.getString(R.string.wifi_dns1));

        mDNS2 = new WizardField(8, null);
        mDNS2.setHint(mContext.getString(R.string.wifi_dns2_hint));
        mDNS2.setLabel(mContext.getString(R.string.wifi_dns2));

        // Build the Chain
        mPassword.mAdvanceField = mIpAddress;
        // The password links to the IP field through mAdvanceField; the static fields then run
        // through mNextField in the order IP, gateway, prefix length, DNS1, DNS2, which is not
        // their declaration order.
        mIpAddress.mNextField = mGateway;
        mGateway.mNextField = mNetworkPrefixLength;
        mNetworkPrefixLength.mNextField = mDNS1;
        mDNS1.mNextField = mDNS2;

        mWizardForm.mWizardListener = this;
        mWizardForm.setFirstField(mPassword);
        mWizardForm.mDefaultActionLabel = mContext.getString(R.string.connect);
        // mHeadField is read only after setFirstField, so the action label is defined for
        // whichever field the form has made its head.
        final WizardField headField = mWizardForm.mHeadField;
        if (headField != null) {
            mWizardForm.defineFieldActionLabel(headField);
        }

        mConfiguratorSubmitListener = configuratorSubmitListener;
        mCevicheMetricsHelper = new CevicheMetricsHelper(CevicheMetrics.getInstance());
    }

    @Override
    public boolean validateField(final WizardField wizardField) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "validateField: " + wizardField);
        }

        // Only the password is checked here; every other field passes unconditionally.
        if (wizardField == mPassword) {
            final String password = mPassword.getCurrentValue();
            // The password must be non-empty, and PSK and SAE need at least 8 characters: a
            // 7-character PSK key such as "abc1234" fails, while "abcd1234" passes.
            final boolean isValid = password != null && !password.isEmpty() &&
                    (mWifiAccessPoint.mSecurity != WifiSecurity.WEP || (password.length() != 0)) &&
                    (mWifiAccessPoint.mSecurity != WifiSecurity.PSK || (password.length() >= 8)) &&
                    (mWifiAccessPoint.mSecurity != WifiSecurity.SAE || (password.length() >= 8));
            if (isValid) {

                final BuellerAccessPoint buellerAccessPoint = mWifiAccessPoint.mBuellerAccessPoint;
                if (buellerAccessPoint == null) {
                    // Type 3 is the fallback: SAE becomes 4 only when WPA3 SAE is supported, WEP
                    // becomes 0, and every other security type, open ones included, gets 3 with
                    // the typed password.
                    int buellerAccessPointSecurityType = 3;
                    if (Utils.isWpa3SaeSupported(SettingsApplication.sInstance.getApplicationContext()) &&
                            mWifiAccessPoint.mSecurity == WifiSecurity.SAE) {
                        buellerAccessPointSecurityType = 4;
                    } else if (mWifiAccessPoint.mSecurity == WifiSecurity.WEP) {
                        buellerAccessPointSecurityType = 0;
                    }
                    mWifiAccessPoint.mBuellerAccessPoint =
                            new BuellerAccessPoint(mWifiAccessPoint.mSSID,
                                    buellerAccessPointSecurityType, mPassword.getCurrentValue());
                } else {
                    buellerAccessPoint.setPassword(mPassword.getCurrentValue());
                }

                // Clearing the IP field means a later submit takes the DHCP path unless the user
                // types a new address.
                mIpAddress.mInputField.setText(""); // field might have been populated before, flush.
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public String getValidateErrorMessage(final WizardField wizardField) {
        int errorMsg = 0;
        if (wizardField == mPassword) {
            errorMsg = R.string.wifi_invalid_password_message;
        }
        // Any field other than the password leaves errorMsg at 0, so null is returned.
        if (errorMsg != 0) {
            return mContext.getString(errorMsg);
        }
        return null;
    }

    @Override
    public boolean submitForm() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "submitForm");
        }

        try {
            // See if we need to interrupt the form submission due to the Wifi Locker
            if (mConfiguratorSubmitListener != null &&
                    mConfiguratorSubmitListener.isListenerReady()) {
                mConfiguratorSubmitListener.onSubmit(
                        new WifiLockerSubmitCallback(this));
                return true;
            }

            return submitFormInternal();
        } catch (final Throwable t) {
             UnhandledException.onException(TAG, t);
             // Any failure, including one thrown by the listener, is reported through the same
             // add-network message shown after a failed connect.
             mErrorMessageId = R.string.wifi_failed_add_network_message;
        }
        return false;
    }

    /**
     * Returns true only when mErrorMessageId ends at 0; both connect paths reset it, set it when
     * the network can't be added, and the static path sets it on any exception.
     */
    public boolean submitFormInternal() {
        // Notify the wifi list
        if (mWifiConfiguratorListener != null) {
            // The listener is told first, so the wifi list learns of the dismissal even if the
            // connect later fails.
            final WifiConfigurator.IWifiConfiguratorListener listener = mWifiConfiguratorListener.get();
            if (listener != null) {
                listener.onConfiguratorDismissed();
            }
        }

        // The listener holds navigation while connecting and arms the timeout that re-enables it.
        if (mConfiguratorListener != null) {
            mConfiguratorListener.onSubmit();
        }

        final String ipAddress = mIpAddress.getCurrentValue();

        // An empty IP field selects DHCP; any typed value selects the static path, where bad input
        // fails the submit.
        if (ipAddress == null || ipAddress.isEmpty()) {
            // There is no IP address, use DHCP
            final WifiConfiguration wifiConfiguration = mWifiAccessPoint.getWifiConfiguration();
            // With no saved configuration, a new access point is built from the SSID, security and
            // typed password, and marked not hidden before DHCP is applied.
            if (wifiConfiguration == null) {
                Log.w(TAG, "Connect: WifiAccessPoint configuration is null");
                BuellerAccessPoint buellerAccessPoint = AbstractWifiConfigurator.createBuellerAccessPoint(
                        mWifiAccessPoint.mSSID, mWifiAccessPoint.mSecurity,
                        mPassword.getCurrentValue());
                buellerAccessPoint.mWifiConfig.hiddenSSID = false;

                if (mContext != null) {
                    buellerAccessPoint.mWifiConfigurationHelper.setDhcpConfiguration(mContext,
                            buellerAccessPoint.mWifiConfig);
                } else {
                    Log.e(AbstractWifiConfigurator.TAG, "context is null, not explicitly setting to DHCP");
                }
                mErrorMessageId = connect(buellerAccessPoint.mWifiConfig) ? 0
                        : R.string.wifi_failed_add_network_message;
            } else {
                // Reuse the existing access point configuration with DHCP
                final BuellerAccessPoint buellerAccessPoint = mWifiAccessPoint.mBuellerAccessPoint;
                // The configuration passed to connect comes from getWifiConfiguration(), while
                // DHCP is applied to mBuellerAccessPoint's own config.
                if (buellerAccessPoint != null) {
                    buellerAccessPoint.mWifiConfigurationHelper.setDhcpConfiguration(mContext,
                            buellerAccessPoint.mWifiConfig);
                } else {
                    Log.e(TAG, "WifiAccessPoint configuration is null, not setting to DHCP");
                }
                mErrorMessageId = connect(mWifiAccessPoint.getWifiConfiguration()) ? 0
                        : R.string.wifi_failed_add_network_message;
            }
        } else {
            // Specific IP address
            try {
                final String ssid = mWifiAccessPoint.mSSID;
                final WifiSecurity security = mWifiAccessPoint.mSecurity;
                final String password = mPassword.getCurrentValue();
                final String ipAddressString = mIpAddress.getCurrentValue();
                final String gateway = mGateway.getCurrentValue();
                final String prefixLengthString = mNetworkPrefixLength.getCurrentValue();
                final String dns1 = mDNS1.getCurrentValue();
                final String dns2 = mDNS2.getCurrentValue();

                final BuellerAccessPoint wifiConfig =
                        AbstractWifiConfigurator.createBuellerAccessPoint(ssid, security, password);
                final InetAddress ipAddress1 = InetAddress.getByName(ipAddressString);
                // Integer.parseInt throws NumberFormatException for a blank or non-numeric prefix;
                // the catch below turns that into the add-network error.
                final int prefixLength = Integer.parseInt(prefixLengthString);
                // InetAddress.getByName parses a numeric literal directly but resolves any other
                // text as a host name.
                final InetAddress gateway1 = InetAddress.getByName(gateway);
                boolean isDns1Valid = dns1 != null && !dns1.trim().isEmpty();
                if (!isDns1Valid) {
                    throw new IllegalArgumentException("Primary DNS server cannot be null or empty");
                }
                final InetAddress dns11 = InetAddress.getByName(dns1);
                final boolean isDns2Valid = dns2 != null && !dns2.trim().isEmpty();
                final InetAddress dns21 = isDns2Valid ? InetAddress.getByName(dns2) : null;
                wifiConfig.setStatic(
                        ipAddress1, prefixLength, gateway1, dns11, dns21);
                wifiConfig.mWifiConfig.hiddenSSID = false;
                mErrorMessageId = connect(wifiConfig.mWifiConfig) ? 0
                        : R.string.wifi_failed_add_network_message;
            } catch (final Throwable t) {
                Log.e(AbstractWifiConfigurator.TAG, "Unexpected exception: ", t);
                mErrorMessageId = R.string.wifi_failed_add_network_message;
            }
        }

        // Whichever branch ran, the result follows only from mErrorMessageId.
        return mErrorMessageId == 0;
    }

    /**
     * After a failed submit, the form returns to the password field.
     */
    @Override
    public WizardField getSubmitErrorField() {
        // Rollback to the password if failed
        return mPassword;
    }

    @Override
    public String getSubmitErrorMessage() {
        // Reads the string id left by the last failed submit.
        return mContext.getString(mErrorMessageId);
    }

    @Override
    public void cancelForm() {
        if (mWifiConfiguratorListener != null) {
            final WifiConfigurator.IWifiConfiguratorListener listener = mWifiConfiguratorListener.get();
            if (listener != null) {
                listener.onConfiguratorDismissed();
            }
        }

        if (mConfiguratorListener != null) {
            mConfiguratorListener.onCancel();
        }

        // The cancel event is emitted after both listeners have been notified.
        mCevicheMetricsHelper.emitActionClickEvent("wifi_configure_cancel_key",
                "wifi_access_point_key");

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "cancelForm");
        }
    }

}
