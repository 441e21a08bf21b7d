/*
 * Builds a five-field form for static IPv4 Ethernet settings (address, prefix length, gateway, two
 * DNS servers) inside the given parent view, and acts as that form's listener. The constructor
 * chains the fields in entry order. When the Ethernet link reports connected or idle and a static
 * configuration is stored, it pre-fills the fields from that configuration. validateField checks
 * each field as it is entered, and getValidateErrorMessage supplies the matching text; for the
 * gateway, the message id is passed between them through a field. submitForm then sends the values
 * to the settings core service on newer builds, or to the Ethernet settings object otherwise.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.analytics.CevicheMetrics;
import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;
import com.amazon.tv.sysappsinternal.EthernetSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.IpConfigWrapper;
import com.amazon.tv.sysappsinternal.NetworkUtils;
import com.amazon.tv.sysappsinternal.StaticIpDetails;
import com.amazon.tv.view.inputmethod.WizardField;
import com.amazon.tv.view.inputmethod.WizardForm;
import com.amazon.tv.view.inputmethod.WizardListener;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EthernetConfigurator implements WizardListener {
    private static final String TAG = "EthernetConfigurator";

    /**
     * May be null; the route check and the newer-build submit path both test for that before use.
     */
    public final ISettingsCoreService mSettingsCoreService;
    public final EthernetSettings mEthernetSettings;
    public final Context mContext;

    public final WizardForm mWizardForm;

    public final WizardField mIpAddress;
    public final WizardField mNetworkPrefixLength;
    public final WizardField mGateway;
    public final WizardField mDNS1;
    public final WizardField mDNS2;

    public final CevicheMetricsHelper mCevicheMetricsHelper;

    /**
     * Resource id of the gateway error text, written by validateField when the gateway fails and
     * read by getValidateErrorMessage; 0 makes that method return null.
     */
    public int mGatewayErrorMessageId = 0;

    /**
     * Requires parent to be a ViewGroup, since it is cast for the form, and throws
     * IllegalArgumentException when the view has no context.
     */
    public EthernetConfigurator(final View parent, final ISettingsCoreService settingsCoreService) {
        mContext = parent.getContext();
        if (mContext == null) {
            Log.e(TAG, "EthernetConfigurator: missing context");
            throw new IllegalArgumentException("EthernetConfigurator: missing context");
        }

        mSettingsCoreService = settingsCoreService;

        mWizardForm = new WizardForm((ViewGroup) parent, mContext);

        mIpAddress = new WizardField(8, null);
        mIpAddress.setHint(mContext.getString(R.string.ethernet_ip_address_hint));
        mIpAddress.setLabel(mContext.getString(R.string.ipaddress_prompt));
        // Address, prefix and gateway are marked as allowed to be empty; the two DNS fields below
        // are not.
        mIpAddress.setAllowEmpty();

        mNetworkPrefixLength = new WizardField(3, null);
        mNetworkPrefixLength.setHint((mContext.getString(R.string.ethernet_network_prefix_length_hint)));
        mNetworkPrefixLength.setLabel(mContext.getString(R.string.network_prefix_length_prompt));
        mNetworkPrefixLength.setAllowEmpty();

        mGateway = new WizardField(8, null);
        mGateway.setHint(mContext.getString(R.string.ethernet_gateway_hint));
        mGateway.setLabel(mContext.getString(R.string.gateway_prompt));
        mGateway.setAllowEmpty();

        mDNS1 = new WizardField(8, null);
        mDNS1.setHint(mContext.getString(R.string.ethernet_dns1_hint));
        mDNS1.setLabel(mContext.getString(R.string.dns1_prompt));

        mDNS2 = new WizardField(8, null);
        mDNS2.setHint(mContext.getString(R.string.ethernet_dns2_hint));
        mDNS2.setLabel(mContext.getString(R.string.dns2_prompt));

        // Chains the fields so entry moves address, prefix, gateway, DNS 1, DNS 2; mDNS2 has no
        // next field, so it is the last.
        mIpAddress.mNextField = mNetworkPrefixLength;
        mNetworkPrefixLength.mNextField = mGateway;
        mGateway.mNextField = mDNS1;
        mDNS1.mNextField = mDNS2;

        mWizardForm.mWizardListener = this;
        mWizardForm.setFirstField(mIpAddress);
        mWizardForm.mDefaultActionLabel = mContext.getString(R.string.connect);
        // Runs only when setFirstField produced a head field, and after the default action label
        // has been assigned.
        if (mWizardForm.mHeadField != null) {
            mWizardForm.defineFieldActionLabel(mWizardForm.mHeadField);
        }

        FireTvSysappsLibFactory factory = FireTvSysappsLibFactory.getInstance("defaultImpl");
        mEthernetSettings = factory.createEthernetSettings(mContext);

        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mCevicheMetricsHelper = new CevicheMetricsHelper(CevicheMetrics.getInstance());

        // Pre-filling stops here when no Ethernet info exists; the form stays blank but the object
        // is fully built.
        NetworkInfo ethInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (ethInfo == null) {
            Log.e(TAG, "NetworkInfo is null, which should never happen");
            return;
        }

        // Both CONNECTED and IDLE count as up; the active-network check below only logs a mismatch
        // and never stops pre-filling.
        if (NetworkInfo.DetailedState.CONNECTED == ethInfo.getDetailedState() ||
                NetworkInfo.DetailedState.IDLE == ethInfo.getDetailedState()) {
            // likely connected, but try to confirm with active network info
            NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
            if (activeNetworkInfo != null &&
                    activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET &&
                    activeNetworkInfo.isConnectedOrConnecting())
            {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Ethernet shown as connected");
                }
            } else {
                Log.e(TAG, "Ethernet appearing as disconnected when it is actually connected!");
            }

            final IpConfigWrapper ipConfig = mEthernetSettings.getIpConfiguration();
            if (ipConfig == null) {
                Log.e(TAG, "null config");
                return;
            }
            final StaticIpDetails details = ipConfig.getStaticIpDetails();
            // A non-static assignment, or a static one without an address, leaves every field
            // blank.
            if (!ipConfig.isIpAssignmentStatic() || details.getIpAddr() == null) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "fillFieldsFromConfig: not static");
                }
                return;
            }

            mIpAddress.setValue(details.getIpAddr().getAddress().getHostAddress());
            mNetworkPrefixLength.setValue(Integer.toString(details.getIpAddr().getPrefixLength()));

            InetAddress gateway = details.getGateway();
            if (gateway == null) {
                Log.w(TAG, "fillFieldsFromConfig: null gateway");
            } else {
                mGateway.setValue(gateway.getHostAddress());
            }

            // Only the first two DNS servers are shown; extra entries are ignored and an empty
            // list leaves both DNS fields blank.
            final List<InetAddress> dnsServers = details.getDnsServers();
            if (dnsServers.size() > 0) {
                mDNS1.setValue(dnsServers.get(0).getHostAddress());
                if (dnsServers.size() > 1) {
                    mDNS2.setValue(dnsServers.get(1).getHostAddress());
                }
            }

        }
    }

    @Override
    public final void cancelForm() {
        // Only records an analytics click; no network setting is touched.
        mCevicheMetricsHelper.emitActionClickEvent("ethernet_configure_cancel_key", "configure_network_key");
    }

    @Override
    public final WizardField getSubmitErrorField() {
        return mDNS1;
    }

    @Override
    public final String getSubmitErrorMessage() {
        return mContext.getString(R.string.ethernet_ip_settings_invalid_dns);
    }

    @Override
    public final String getValidateErrorMessage(final WizardField field) {
        int errorMessageId = 0;

        if (field == mIpAddress) {
            errorMessageId = R.string.ethernet_ip_settings_invalid_ip_address;
        } else if (field == mNetworkPrefixLength) {
            errorMessageId = R.string.ethernet_ip_settings_invalid_network_prefix_length;
        } else if (field == mGateway) {
            errorMessageId = mGatewayErrorMessageId;
        } else if (field == mDNS1 || field == mDNS2) {
            errorMessageId = R.string.ethernet_ip_settings_invalid_dns;
        } else {
            Log.e(TAG, "validateField: attempting to validate an unknown field");
        }

        return (0 != errorMessageId)
                ? mContext.getString(errorMessageId)
                : null;
    }

    /**
     * Passes only when the settings core service returns equal network parts for the address and
     * the gateway at the given prefix length. Any null input, negative prefix, IPv6 address,
     * identical addresses, missing service, null address part or thrown exception yields false.
     */
    public final boolean isRequestedRouteValid(final InetAddress ipAddress, final InetAddress gatewayAddress, final int prefixLength) {
        if (ipAddress == null || gatewayAddress == null || prefixLength < 0) {
            return false;
        }

        // IPv6 addresses are not accepted
        if (ipAddress instanceof Inet6Address || gatewayAddress instanceof Inet6Address) {
            return false;
        }

        // An address equal to its gateway is rejected before the service is consulted.
        if (ipAddress.equals(gatewayAddress)) {
            return false;
        }

        if (mSettingsCoreService == null) {
            Log.w(TAG, "SettingsCore service not available");
            return false;
        }

        try {
            final String ipNetPart = mSettingsCoreService.getNetworkPart(prefixLength, ipAddress.getHostAddress());
            final String gatewayNetPart = mSettingsCoreService.getNetworkPart(prefixLength, gatewayAddress.getHostAddress());

            Log.d(TAG, "SettingsCore returned IP: " + ipNetPart + ", GW: " + gatewayNetPart);

            // Only the address part is null-checked here; a null gateway part makes the equals
            // below return false.
            if (ipNetPart == null) {
                Log.w(TAG, "Failed to get network parts: IP=" + ipNetPart + ", GW=" + gatewayNetPart);
                return false;
            }

            return ipNetPart.equals(gatewayNetPart);
        } catch (Exception e) {
            Log.e(TAG, "Network validation failed: " + e);
            return false;
        }
    }

    /**
     * Returns false only when both DNS fields are empty; otherwise it starts the connection and
     * returns true, including when the service is missing on newer builds.
     */
    @Override
    public final boolean submitForm() {
        // The user can't continue as long as both of the dns servers are empty
        if (mDNS1.getCurrentValue().isEmpty() && mDNS2.getCurrentValue().isEmpty()) {
            return false;
        }

        // Parsing relies on validateField having accepted each field: a bad prefix makes parseInt
        // throw NumberFormatException, and bad address text makes numericToInetAddress throw
        // IllegalArgumentException, as validateField's catch shows.
        final String ipAddressStr = mIpAddress.mValue;
        final InetAddress ipAddress = NetworkUtils.numericToInetAddress(ipAddressStr);
        final int networkPrefixLength = Integer.parseInt(mNetworkPrefixLength.mValue);
        final String gatewayStr = mGateway.mValue;
        final InetAddress gatewayAddress = NetworkUtils.numericToInetAddress(gatewayStr);
        final ArrayList<InetAddress> dnsAddresses = new ArrayList<InetAddress>();
        final ArrayList<String> dnsAddressesStr = new ArrayList<>();
        // Empty DNS entries are skipped, so both lists hold one or two servers in DNS 1, DNS 2
        // order and stay aligned by index.
        final String dns1Str = mDNS1.mValue;
        if (!TextUtils.isEmpty(dns1Str)) {
            dnsAddresses.add(NetworkUtils.numericToInetAddress(dns1Str));
            dnsAddressesStr.add(dns1Str);
        }
        final String dns2Str = mDNS2.mValue;
        if (!TextUtils.isEmpty(dns2Str)) {
            dnsAddresses.add(NetworkUtils.numericToInetAddress(dns2Str));
            dnsAddressesStr.add(dns2Str);
        }

        // Newer builds send plain strings to the settings core service; older builds pass the
        // parsed addresses in a StaticIpDetails.
        if (Utils.isBuildVersion34orLater()) {
            if (mSettingsCoreService == null) {
                Log.e(TAG, "No connection to Settings Core service");
                return true;
            }

            // The remote call runs on a single-use background thread, so submitForm returns
            // without waiting for it; shutdown lets the queued task finish and then ends the
            // thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                try {
                    mSettingsCoreService.connectStatic(ipAddressStr, networkPrefixLength, gatewayStr, dnsAddressesStr);
                } catch (RemoteException e) {
                    Log.e(TAG, "Remote exception while connecting static IP", e);
                }
            });
            executor.shutdown();
        } else {
            final StaticIpDetails staticIpDetails = FireTvSysappsLibFactory.getInstance("defaultImpl")
                    .createStaticIpDetails(ipAddress, networkPrefixLength, gatewayAddress, dnsAddresses);
            // On this path the connect runs on the calling thread.
            mEthernetSettings.connectStatic(staticIpDetails);
        }

        return true;
    }

    /**
     * The gateway check also reads the current address and prefix fields, so any parse failure
     * there counts as an invalid gateway. Unknown fields are logged but pass.
     */
    @Override
    public final boolean validateField(final WizardField field) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "validateField: " + field);
        }

        if (field == mIpAddress) {
            final String addrStr = field.getCurrentValue();
            try {
                NetworkUtils.numericToInetAddress(addrStr);
            } catch (IllegalArgumentException e) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "validateField: exception", e);
                }
                return false;
            }
        } else if (field == mNetworkPrefixLength) {
            try {
                final int prefixLength = Integer.parseInt(field.getCurrentValue());
                // Only IPv4 prefixes 0 to 32 pass: "24" passes, while "33" or "-1" fails.
                if (prefixLength < 0 || prefixLength > 32) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        } else if (field == mGateway) {
            try {
                final InetAddress gatewayAddress = NetworkUtils.numericToInetAddress(mGateway.getCurrentValue());
                // If gateway and network aren't in the same subnet return validation error
                if (!isRequestedRouteValid(NetworkUtils.numericToInetAddress(mIpAddress.getCurrentValue()), gatewayAddress, Integer.parseInt(mNetworkPrefixLength.getCurrentValue()))) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "validateField: gateway request route not valid.");
                    }
                    mGatewayErrorMessageId = R.string.ethernet_gateway_no_route;
                    return false;
                }
            } catch (Throwable th) {
                Log.w(TAG, "validateField exception ", th);
                mGatewayErrorMessageId = R.string.ethernet_ip_settings_invalid_gateway;
                return false;
            }
        } else if (field == mDNS1 || field == mDNS2) {
            final String addrStr = field.getCurrentValue();
            // Either DNS field may be empty here; the rule that at least one is filled is enforced
            // in submitForm.
            if (!addrStr.isEmpty()) {
                try {
                    NetworkUtils.numericToInetAddress(addrStr);
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }
        } else {
            Log.e(TAG, "validateField: attempting to validate an unknown field");
        }

        return true;
    }
}
