/*
 * Runs a step-by-step form for adding a hidden Wi-Fi network: SSID, security type, password,
 * optional static IP settings, then a summary to confirm. The constructor links the fields through
 * mNextField, mAdvanceField and mSecurity's mOptionNextFields. validateField fills in mPassword,
 * mSecurityType and the summary texts as the user goes. submitForm turns those values into a
 * hidden-SSID configuration and hands it to the platform in a way that depends on the build
 * version. It then starts a connection check, a network callback plus a six-second timer, which
 * shows a toast if the target SSID is not connected in time. The check's handler and callback are
 * shared fields that cleanupConnectionCheck tears down, and it is called from cancelForm, from the
 * callback, from the timer and before each new check.
 */
package com.amazon.tv.settings.v2.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiNetworkDelegate;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiSecurity;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.view.inputmethod.WizardField;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

public final class AddWifiConfigurator extends WifiConfigurator {
    public static final String TAG = Utils.getSafeTag("AddWifiConfigurator");

    /**
     * Main-looper handler that holds the pending timeout for the current connection check;
     * cleanupConnectionCheck clears its messages but leaves the field set.
     */
    public Handler mConnectionHandler;
    /**
     * Callback registered for the current connection check; null means none is registered, which
     * lets cleanupConnectionCheck skip unregistering twice.
     */
    public ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Password captured the last time the password field validated; the DHCP branch of submitForm
     * connects with this value, not the field's live text.
     */
    public String mPassword;
    /**
     * Code set by setSecurityType from the selected option's text: WEP gives 1, WPA-PSK 2, WPA3 4,
     * OWE 5, anything else 0; submitForm compares it with WifiSecurity ordinals.
     */
    public int mSecurityType;

    public final Context mContext;
    public final WizardField mSSID;
    public final WizardField mSecurity;
    public final WizardField mNetworkPassword;
    public final WizardField mIpAddress;
    public final WizardField mNetworkPrefixLength;
    public final WizardField mGateway;
    public final WizardField mDNS1;
    public final WizardField mDNS2;
    public final WizardField mNoSecurityConfirmation;
    public final WizardField mFullConfirmation;

    /**
     * Zero means the last submit was accepted; otherwise it is the string resource that
     * getSubmitErrorMessage resolves.
     */
    public int mErrorMessageId = 0;

    public AddWifiConfigurator(Context context, View parentView, ScannerController scannerController) {
        super(parentView);
        // Later service lookups and the delayed toast use the application context, not the
        // passed-in one.
        mContext = context.getApplicationContext();
        // Held weakly, so every use first checks get() for null.
        mWifiConfiguratorListener = new WeakReference<>(scannerController);
        mSSID = new WizardField(0, null);
        mSSID.setLabel(mContext.getString(R.string.ssid_hint));

        String[] securityOptions;
        final boolean isOWESupported = Utils.isOWESupported(context);
        final boolean isWpa3SaeSupported = Utils.isWpa3SaeSupported(mContext);

        // One of four option arrays is chosen from the two support flags; for example, WPA3-SAE
        // without OWE selects wifi_security_type.
        if (isWpa3SaeSupported && isOWESupported) {
            securityOptions = mContext.getResources().getStringArray(R.array.wifi_security_type_with_owe);
        } else if (isWpa3SaeSupported) {
            securityOptions = mContext.getResources().getStringArray(R.array.wifi_security_type);
        } else if (isOWESupported) {
            securityOptions = mContext.getResources().getStringArray(R.array.wifi_security_type_without_wpa3_with_owe);
        } else {
            securityOptions = mContext.getResources().getStringArray(R.array.wifi_security_type_without_wpa3);
        }

        mSecurity = new WizardField(9, securityOptions);
        mSecurity.setLabel(mContext.getString(R.string.security_type_text));
        mNetworkPassword = new WizardField(1, null);
        mNetworkPassword.setLabel(mContext.getString(R.string.network_password_text_no_ssid));
        mNetworkPassword.setAllowEmpty();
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
        mDNS1 = new WizardField(8, null);
        mDNS1.setHint(mContext.getString(R.string.wifi_dns1_hint));
        mDNS1.setLabel(mContext.getString(R.string.wifi_dns1));
        mDNS2 = new WizardField(8, null);
        mDNS2.setHint(mContext.getString(R.string.wifi_dns2_hint));
        mDNS2.setLabel(mContext.getString(R.string.wifi_dns2));
        mNoSecurityConfirmation = new WizardField(10, null);
        mNoSecurityConfirmation.setLabel(mContext.getString(R.string.summary_text));
        mFullConfirmation = new WizardField(10, null);
        mFullConfirmation.setLabel(mContext.getString(R.string.summary_text));

        // The first security option jumps straight to the no-security summary and skips the
        // password; every other option goes on to the password field.
        mSSID.mNextField = mSecurity;
        mSecurity.mNextField = mNetworkPassword;
        // Guards against an options array with no entries, where index 0 would throw.
        if (mSecurity.mOptionNextFields.length > 0) {
            mSecurity.mOptionNextFields[0] = mNoSecurityConfirmation;
        }

        if (isOWESupported) {
            // The OWE entry sits at a different index in each array, so it is found by its text;
            // if it is missing, indexOf returns -1 and the range check skips the assignment.
            int id = Arrays.asList(securityOptions).indexOf(mContext.getString(R.string.wifi_security_owe));
            if (id >= 0 && id < mSecurity.mOptionNextFields.length) {
                mSecurity.mOptionNextFields[id] = mNoSecurityConfirmation;
            }
        }

        // The password field has two exits: mAdvanceField leads into the static IP fields,
        // mNextField goes straight to the summary. The no-security summary can also advance into
        // the IP fields.
        mNetworkPassword.mAdvanceField = mIpAddress;
        mNetworkPassword.mNextField = mNoSecurityConfirmation;
        mNoSecurityConfirmation.mAdvanceField = mIpAddress;
        // The static fields run IP address, gateway, prefix length, DNS1, DNS2, then the full
        // summary.
        mIpAddress.mNextField = mGateway;
        mGateway.mNextField = mNetworkPrefixLength;
        mNetworkPrefixLength.mNextField = mDNS1;
        mDNS1.mNextField = mDNS2;
        mDNS2.mNextField = mFullConfirmation;

        mWizardForm.mWizardListener = this;
        mWizardForm.setFirstField(mSSID);
        mWizardForm.mDefaultActionLabel = mContext.getString(R.string.connect);
        // An action label can only be defined once setFirstField has produced a head field.
        if (mWizardForm.mHeadField != null) {
            mWizardForm.defineFieldActionLabel(mWizardForm.mHeadField);
        }
    }

    /** Shows the form from its first field, telling the listener first so scanning pauses. */
    public final void run() {
        IWifiConfiguratorListener listener = (mWifiConfiguratorListener != null)
                ? mWifiConfiguratorListener.get() : null;
        if (listener != null) {
            listener.onConfiguratorShown();
        }
        mWizardForm.showWizard();
    }

    @Override
    public final void cancelForm() {
        // Dropping the pending timeout and callback first means a form cancelled after submitting
        // never shows the late failure toast.
        cleanupConnectionCheck();
        WifiConfigurator.IWifiConfiguratorListener listener = (mWifiConfiguratorListener != null)
                ? mWifiConfiguratorListener.get() : null;
        if (listener != null) {
            listener.onConfiguratorDismissed();
        }
    }

    /**
     * Can be called any number of times: it removes every pending message on the handler, ignores
     * the IllegalArgumentException from a callback that is already unregistered, then nulls the
     * field so later calls skip it.
     */
    public final void cleanupConnectionCheck() {
        if (mConnectionHandler != null) {
            mConnectionHandler.removeCallbacksAndMessages(null);
        }
        if (mNetworkCallback != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                cm.unregisterNetworkCallback(mNetworkCallback);
            } catch (IllegalArgumentException e) {
                // Already unregistered
            }
            mNetworkCallback = null;
        }
    }

    @Override
    public final WizardField getSubmitErrorField() {
        // Any submit failure is shown against the password field.
        return mNetworkPassword;
    }

    @Override
    public final String getSubmitErrorMessage() {
        // Resolves the id stored by submitForm.
        return mContext.getString(mErrorMessageId);
    }

    @Override
    public final String getValidateErrorMessage(WizardField field) {
        // Only the password field has a validation message; any other field is logged and gets
        // null.
        int messageId = 0;
        if (field == mNetworkPassword) {
            messageId = R.string.wifi_invalid_password_message;
        } else {
            Log.e(TAG, "validateField: attempting to validate an unknown field");
        }

        String message = null;
        if (messageId != 0) {
            message = mContext.getString(messageId);
        }
        return message;
    }

    public final void setNoSecurityConfirmationText() {
        // The security code is refreshed first, so the summary and later submits match the option
        // now selected.
        setSecurityType();
        mNoSecurityConfirmation.setValue(mContext.getString(R.string.network_confirm_wifi,
                mSSID.getCurrentValue(), mSecurity.getCurrentValue()));
    }

    public final void setSecurityType() {
        // Compares the option text exactly with localized resource strings; any option that
        // matches none of them gives 0.
        if (mSecurity.getCurrentValue().compareTo(mContext.getString(R.string.wep_network)) == 0) {
            mSecurityType = 1;
        } else if (mSecurity.getCurrentValue().compareTo(mContext.getString(R.string.wpa_psk_network)) == 0) {
            mSecurityType = 2;
        } else if (mSecurity.getCurrentValue().compareTo(mContext.getString(R.string.wp3_network)) == 0) {
            mSecurityType = 4;
        } else if (mSecurity.getCurrentValue().compareTo(mContext.getString(R.string.wifi_security_owe)) == 0) {
            mSecurityType = 5;
        } else {
            mSecurityType = 0;
        }
    }

    @Override
    public final boolean submitForm() {
        boolean result = false;

        // The listener is told about the dismissal before any connection work starts.
        IWifiConfiguratorListener listener = (mWifiConfiguratorListener != null)
                ? mWifiConfiguratorListener.get() : null;
        if (listener != null) {
            listener.onConfiguratorDismissed();
        }

        // A non-empty IP address selects the static-configuration path; a null or empty one
        // selects DHCP.
        if (mIpAddress.getCurrentValue() != null && !mIpAddress.getCurrentValue().isEmpty()) {
            final String ssidStr = mSSID.getCurrentValue();
            final Context ctx = mContext;
            // Forget an already saved network with the same SSID and security type
            int networkId = -1;
            List<WifiConfiguration> configuredNetworks =
                    ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks();
            if (configuredNetworks != null) {
                for (WifiConfiguration configuration : configuredNetworks) {
                    if (!TextUtils.isEmpty(configuration.SSID)
                            && ssidStr.equals(com.amazon.tv.settings.v2.Utils.removeDoubleQuotes(configuration.SSID))
                            && mSecurityType == WifiSecurity.getSecurity(ctx, configuration).ordinal()) {
                        networkId = configuration.networkId;
                        break;
                    }
                }
            }
            if (networkId != -1) {
                FireTvSysappsLibFactory.getInstance("defaultImpl").createWifiSettings(ctx)
                        .forgetNetwork(networkId, null);
            }

            BuellerAccessPoint ap = null;
            // Any failure while building the static configuration, such as parseInt throwing
            // NumberFormatException on an empty prefix field, is caught and reported as a failed
            // add.
            try {
                ap = createBuellerAccessPoint(mSecurityType, mSSID.getCurrentValue(),
                        mNetworkPassword.getCurrentValue());
                ap.setStatic(InetAddress.getByName(mIpAddress.getCurrentValue()),
                        Integer.parseInt(mNetworkPrefixLength.getCurrentValue()),
                        InetAddress.getByName(mGateway.getCurrentValue()),
                        InetAddress.getByName(mDNS1.getCurrentValue()),
                        InetAddress.getByName(mDNS2.getCurrentValue()));
                WifiConfiguration config = ap.mWifiConfig;
                // Marks the network as not broadcasting its SSID, so the platform probes for it by
                // name.
                config.hiddenSSID = true;
                // On build 34 or later the config goes through WifiManager.addNetwork and a
                // connect by id; earlier builds pass it to mWifiSettings, and the request counts
                // as accepted at once.
                if (Utils.isBuildVersion34orLater()) {
                    // super.mContext is the base class's context field, separate from this class's
                    // application context.
                    WifiNetworkDelegate delegate = WifiNetworkDelegate.getInstance(super.mContext);
                    int id = delegate.mWifiManager.addNetwork(config);
                    delegate.connectToNetwork(id);
                    // A network the platform refuses comes back as -1.
                    mErrorMessageId = id == -1 ? R.string.wifi_failed_add_network_message : 0;
                } else {
                    mWifiSettings.connectToNetwork(config, mActionListener);
                    mErrorMessageId = 0;
                }
            } catch (Throwable t) {
                Log.e(WifiConfigurator.TAG, "Unexpected exception: ", t);
                mErrorMessageId = R.string.wifi_failed_add_network_message;
            }
        } else {
            BuellerAccessPoint ap = createBuellerAccessPoint(mSecurityType, mSSID.getCurrentValue(),
                    mPassword);
            WifiConfiguration config = ap.mWifiConfig;
            config.hiddenSSID = true;
            if (mContext != null) {
                // The DHCP branch states DHCP explicitly on the config rather than leaving IP
                // assignment to its defaults.
                ap.mWifiConfigurationHelper.setDhcpConfiguration(mContext, config);
            } else {
                Log.e(WifiConfigurator.TAG, "context is null, not explicitly setting to DHCP");
            }
            if (Utils.isBuildVersion34orLater()) {
                WifiNetworkDelegate delegate = WifiNetworkDelegate.getInstance(super.mContext);
                int id = delegate.mWifiManager.addNetwork(ap.mWifiConfig);
                delegate.connectToNetwork(id);
                mErrorMessageId = id == -1 ? R.string.wifi_failed_add_network_message : 0;
            } else {
                mWifiSettings.connectToNetwork(ap.mWifiConfig, mActionListener);
                mErrorMessageId = 0;
            }
        }

        // If API accepted the request, monitor actual connection status.
        // Show toast only if target network is NOT connected after timeout.
        if (mErrorMessageId == 0) {
            final Context ctx = mContext;
            final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            final WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            // Any earlier check's handler and callback are cleared first; cleanupConnectionCheck
            // only affects the ones currently stored.
            cleanupConnectionCheck();
            mConnectionHandler = new Handler(Looper.getMainLooper());
            // startTime is used only to log how long the check took; the check gives up after 6000
            // ms.
            final long startTime = System.currentTimeMillis();
            final long timeout = 6000;
            final String targetSSID = mSSID.getCurrentValue();

            // The request matches any Wi-Fi network, not just the target, so onAvailable checks
            // the SSID itself.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();

            // A matching SSID ends the check through cleanupConnectionCheck, which also removes
            // the pending timeout, so no toast appears. A different Wi-Fi network becoming
            // available leaves the check waiting.
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    long elapsed = System.currentTimeMillis() - startTime;
                    String connSSID = com.amazon.tv.settings.v2.Utils.removeDoubleQuotes(
                            wm.getConnectionInfo().getSSID());
                    Log.i(TAG, "checkConnectionWithRetry: onAvailable, elapsed=" + elapsed
                            + "ms, connectedSSID=" + connSSID + ", targetSSID=" + targetSSID);
                    if (targetSSID != null && targetSSID.equals(connSSID)) {
                        cleanupConnectionCheck();
                    }
                }
            };

            Log.i(TAG, "checkConnectionWithRetry: registering NetworkCallback, timeout="
                    + timeout + "ms, targetSSID=" + targetSSID);
            cm.registerNetworkCallback(request, mNetworkCallback);

            // Runs on the main looper after 6000 ms. It unregisters first and then compares; for
            // example, with target "Home" and "Guest" connected the toast shows, while with "Home"
            // connected it only logs.
            mConnectionHandler.postDelayed(() -> {
                long elapsed = System.currentTimeMillis() - startTime;
                cleanupConnectionCheck();
                String connSSID = com.amazon.tv.settings.v2.Utils.removeDoubleQuotes(
                        wm.getConnectionInfo().getSSID());
                if (targetSSID == null || !targetSSID.equals(connSSID)) {
                    Log.w(TAG, "checkConnectionWithRetry: timeout reached, elapsed=" + elapsed
                            + "ms, connectedSSID=" + connSSID + ", targetSSID=" + targetSSID
                            + ", showing error toast");
                    Toast.makeText(mContext, R.string.wifi_generic_error_description,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Log.i(TAG, "checkConnectionWithRetry: target network connected at timeout, elapsed="
                            + elapsed + "ms, no toast needed");
                }
            }, timeout);
        }

        // The result reflects only whether the platform accepted the request; the connection check
        // finishes later and cannot change it.
        if (mErrorMessageId == 0) {
            result = true;
        }
        return result;
    }

    @Override
    public final boolean validateField(WizardField field) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "validateField: " + field);
        }

        if (field == mNetworkPassword) {
            // The password must not be empty; WPA-PSK and WPA3-SAE need at least 8 characters.
            mPassword = field.getCurrentValue();
            final int security = mSecurityType;
            // The length rules use whatever mSecurityType setSecurityType last stored. For
            // example, with code 2, "secret1" (7 characters) fails and "secret12" passes; an empty
            // password fails for every type.
            final boolean validPassword = mPassword != null && !mPassword.isEmpty()
                    && !(security == 1 && mPassword.length() == 0)
                    && !(security == 2 && mPassword.length() < 8)
                    && !(security == 4 && mPassword.length() < 8);
            if (validPassword) {
                setNoSecurityConfirmationText();
                // Clearing the IP field means submitForm takes the DHCP branch unless the user
                // fills in the static fields afterwards.
                mIpAddress.mInputField.setText("");
            } else {
                return false;
            }
        } else if (field == mSecurity) {
            // Choosing a security option updates the code and the short summary before the
            // password is checked.
            setNoSecurityConfirmationText();
        } else if (field == mDNS2) {
            // DNS2 is the last static field, so the full summary is built here from every entered
            // value, in the order SSID, security, IP, gateway, prefix length, DNS1, DNS2.
            setSecurityType();
            mFullConfirmation.setValue(mContext.getString(R.string.network_confirm_wifi_full,
                    mSSID.getCurrentValue(), mSecurity.getCurrentValue(),
                    mIpAddress.getCurrentValue(), mGateway.getCurrentValue(),
                    mNetworkPrefixLength.getCurrentValue(), mDNS1.getCurrentValue(),
                    mDNS2.getCurrentValue()));
        } else if (field == mSSID) {
            // Once the SSID is entered, the password label names it.
            mNetworkPassword.setLabel(mContext.getString(R.string.network_password_text,
                    mSSID.getCurrentValue()));
        }

        // Every field other than the password is accepted without checks.
        return true;
    }
}
