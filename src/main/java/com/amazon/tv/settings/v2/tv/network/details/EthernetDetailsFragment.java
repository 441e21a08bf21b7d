/*
 * Builds the Ethernet details pane from the state reported by an EthernetSettings object. The
 * creation flags travel through the fragment arguments: Builder or newInstance writes them, and
 * onCreate reads them back into fields and obtains the settings object. onCreateView must run
 * after onCreate because it queries that object several times. It fills in the title, then shows
 * one of the following: the unplugged text, the failed-connection forget prompt, the option
 * description, or, for a static IP configuration, address rows added through addStaticDetail.
 * Finally it toggles the IPv6-only warning and the unplug hint.
 */
package com.amazon.tv.settings.v2.tv.network.details;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.EmphasizedTextView;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.wifi.Summary;
import com.amazon.tv.sysappsinternal.EthernetSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.NetworkUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;

/**
 * The fragment rendering the Ethernet details page
 */
public final class EthernetDetailsFragment extends Fragment {
    /**
     * Created in onCreate and null until then, so onCreateView relies on onCreate having run
     * first.
     */
    public EthernetSettings mEthernetSettings;
    /**
     * String resource for the action description; 0 means none and hides that view.
     */
    public int mOptionDescriptionResId;
    public TextView mIpv6OnlyNetworkWarningView;
    /**
     * When false, a CONNECTED title gets the internet-down wording.
     */
    public boolean mIsInternetUp;
    public boolean mShowConfirmForgetText;

    /**
     * Read from the "moreOptionsHint" argument; besides showing the hint view, it also stops
     * onCreateView from handling the option description.
     */
    public boolean mShowCustomizeHint;

    /**
     * Collects the creation flags, and build stores them under the same keys onCreate reads, so a
     * key renamed in one place must be renamed in the other. Fields left unset go in as false or
     * 0.
     */
    public static final class Builder {
        public boolean isInternetUp;
        public int optionDescriptionResId;
        public boolean showConfirmForgetText;
        public boolean showCustomizeHint;

        public final EthernetDetailsFragment build() {
            EthernetDetailsFragment fragment = new EthernetDetailsFragment();

            Bundle args = new Bundle();
            args.putBoolean("internetState", this.isInternetUp);
            args.putBoolean("showConfirmForgetText", this.showConfirmForgetText);
            args.putBoolean("moreOptionsHint", this.showCustomizeHint);
            args.putInt("optionDescriptionResId", this.optionDescriptionResId);
            fragment.setArguments(args);

            return fragment;
        }
    }

    /** The customize hint (menu key for more options) shows while a remote or game controller is paired. */
    public static EthernetDetailsFragment newInstance(boolean isInternetUp, boolean showConfirmForgetText,
            boolean isGameControllerConnected, boolean isRemoteConnected) {
        Builder builder = new Builder();
        builder.isInternetUp = isInternetUp;
        builder.showConfirmForgetText = showConfirmForgetText;
        builder.showCustomizeHint = isGameControllerConnected || isRemoteConnected;
        return builder.build();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained before the arguments are read; every later question about plug state,
        // connection and IP configuration goes through this object.
        mEthernetSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
                .createEthernetSettings(getActivity().getApplicationContext());

        Bundle args = getArguments();
        // Without arguments the flags keep their defaults of false and 0, which means no hint, no
        // confirm text and no option description.
        if (args != null) {
            mIsInternetUp = args.getBoolean("internetState", false);
            mShowConfirmForgetText = args.getBoolean("showConfirmForgetText", false);
            mShowCustomizeHint = args.getBoolean("moreOptionsHint", false);
            mOptionDescriptionResId = args.getInt("optionDescriptionResId", 0);
        }
    }

    /**
     * Appends one label/value row to parent, so the order of calls sets the order on screen. The
     * label gets a right margin to separate it from the value, and the value gets a bottom margin
     * that spaces consecutive rows. getActivity supplies the context, so the fragment must be
     * attached.
     */
    public final void addStaticDetail(LinearLayout parent, int labelResId, String valueString) {
        Context appContext = getActivity();
        LinearLayout row = new LinearLayout(appContext);
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = new TextView(appContext);
        label.setTextAppearance(appContext, R.style.sl_details_pane_text_regular);
        label.setText(labelResId);
        LinearLayout.LayoutParams labelLayoutParam =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        int rightMargin = (int) getResources().getDimension(R.dimen.details_pane_label_margin_right);
        labelLayoutParam.setMargins(0, 0, rightMargin, 0);

        TextView value = new TextView(appContext);
        value.setTextAppearance(appContext, R.style.sl_details_pane_text_light);
        value.setText(valueString);
        LinearLayout.LayoutParams valueLayoutParam =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginBottom = (int) getResources().getDimension(R.dimen.network_ethernet_title_margin_bottom);
        valueLayoutParam.setMargins(0, 0, 0, marginBottom);
        row.addView(label, labelLayoutParam);
        row.addView(value, valueLayoutParam);
        parent.addView(row);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean connectionFailed;
        boolean flag;
        View fragment_ethernet_details = inflater.inflate(R.layout.fragment_ethernet_details, container, false);
        TextView textView = (TextView) fragment_ethernet_details.findViewById(R.id.ipv6_network_ethernet_layout_view);
        mIpv6OnlyNetworkWarningView = textView;
        TextView title = (TextView) fragment_ethernet_details.findViewById(R.id.ethernet_title);
        // Null network info gives the plain Ethernet title with no state.
        NetworkInfo networkInfo = this.mEthernetSettings.getEthernetNetworkInfo();
        if (networkInfo == null) {
            title.setText(getString(R.string.network_ethernet_title));
        } else {
            String networkState = Summary.get(getActivity().getApplicationContext(),
                    networkInfo.getDetailedState());
            // A link can be CONNECTED while the internet is unreachable. For example, CONNECTED
            // with mIsInternetUp false wraps the state summary in the internet-down string, and
            // that result is then placed into the Ethernet title format.
            if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED &&
                    !this.mIsInternetUp) {
                networkState = getString(R.string.network_details_internet_down, networkState);
            }
            title.setText(String.format(getString(R.string.network_ethernet_format), networkState));
            title.setSelected(true);
        }
        EmphasizedTextView customizeHintView = (EmphasizedTextView) fragment_ethernet_details.findViewById(R.id.network_customize_hint);
        if (this.mShowCustomizeHint) {
            customizeHintView.setVisibility(View.VISIBLE);
        } else {
            customizeHintView.setVisibility(View.GONE);
        }

        View ethernetDetails = fragment_ethernet_details.findViewById(R.id.ethernet_details);
        // When unplugged, the details view is used as a TextView carrying the unplugged message,
        // and none of the failure or description handling below applies.
        if (!this.mEthernetSettings.isEthernetPluggedIn()) {
            ((TextView) ethernetDetails).setText(getString(R.string.network_ethernet_details_unplugged));
        } else {
            NetworkInfo detailsNetworkInfo = this.mEthernetSettings.getEthernetNetworkInfo();
            // Only a FAILED detailed state counts as a failure; null info is treated as not
            // failed.
            if (detailsNetworkInfo == null ||
                    detailsNetworkInfo.getDetailedState() != NetworkInfo.DetailedState.FAILED) {
                connectionFailed = false;
            } else {
                connectionFailed = true;
            }
            if (connectionFailed) {
                // On failure the details text is replaced by the optional forget confirmation.
                ethernetDetails.setVisibility(View.GONE);

                TextView confirmForgetTextView = (TextView) fragment_ethernet_details.findViewById(R.id.ethernet_confirm_forget);
                if (this.mShowConfirmForgetText) {
                    confirmForgetTextView.setVisibility(View.VISIBLE);
                } else {
                    confirmForgetTextView.setVisibility(View.GONE);
                }
            } else if (!this.mShowCustomizeHint) {
                int mOptionDescriptionResId = this.mOptionDescriptionResId;
                EmphasizedTextView textView4 = (EmphasizedTextView) fragment_ethernet_details.findViewById(R.id.network_action_description);
                if (mOptionDescriptionResId != 0) {
                    textView4.setText(mOptionDescriptionResId);
                    textView4.setVisibility(View.VISIBLE);
                } else {
                    textView4.setVisibility(View.GONE);
                }
            }
        }

        // A static IP configuration overrides whatever the branch above did with the details view:
        // that view is hidden and replaced by rows for address, gateway, mask and DNS. If the link
        // properties are null no rows are added, but the confirm text is still handled below.
        if (this.mEthernetSettings.isEthernetPluggedIn() && this.mEthernetSettings.isEthernetIpConfigurationStatic()) {
            ethernetDetails.setVisibility(View.GONE);
            LinkProperties mEthernetLinkProperties = this.mEthernetSettings.getEthernetLinkProperties();
            if (mEthernetLinkProperties != null) {
                List<InetAddress> mDnses = mEthernetLinkProperties.getDnsServers();
                String mDns1 = "";
                // Only the first two DNS servers are shown and missing ones become empty strings;
                // for example, a single server leaves DNS 2 blank.
                if (mDnses.size() >= 1) {
                    mDns1 = mDnses.get(0).getHostAddress();
                }
                String mDns2 = "";
                if (mDnses.size() >= 2) {
                    mDns2 = mDnses.get(1).getHostAddress();
                }
                String mNetmask = ""; // Prefix length in static network
                String mIpAddress = ""; // Ip address in static network
                List<LinkAddress> linkAddresses = NetworkUtils.getAllLinkAddresses(mEthernetLinkProperties);
                // Each IPv4 address overwrites the previous one, so the last IPv4 entry wins. IPv6
                // entries are skipped, and with no IPv4 entry the address and mask stay empty.
                for (LinkAddress linkAddress : linkAddresses) {
                    if (linkAddress.getAddress() instanceof Inet4Address) {
                        Inet4Address v4Address = (Inet4Address) linkAddress.getAddress();
                        mIpAddress = v4Address.getHostAddress();
                        // NetworkUtils turns the prefix length into an integer mask and then into
                        // an address, so the row shows the mask in address form rather than the
                        // prefix count.
                        int intNetmask = NetworkUtils.getPrefixLengthToNetmask(linkAddress.getPrefixLength());
                        mNetmask = NetworkUtils.intToInetAddress(intNetmask).getHostAddress();
                    }
                }
                String mGateway = "";
                List<RouteInfo> routes = mEthernetLinkProperties.getRoutes();
                if (!routes.isEmpty()) {
                    // The gateway comes from the last route in the list; with no routes it stays
                    // empty.
                    mGateway = routes.get(routes.size() - 1).getGateway().getHostAddress();
                }
                LinearLayout fargmentetsHostLayout =
                        (LinearLayout) fragment_ethernet_details.findViewById(R.id.static_ethernet_details_container);
                // Rows appear in the order added: address, gateway, mask, then the two DNS
                // servers.
                addStaticDetail(fargmentetsHostLayout, R.string.network_static_ip_address_title, mIpAddress);
                addStaticDetail(fargmentetsHostLayout, R.string.network_static_gateway_title, mGateway);
                addStaticDetail(fargmentetsHostLayout, R.string.network_static_prefix_length_title, mNetmask);
                addStaticDetail(fargmentetsHostLayout, R.string.network_static_dns1_title, mDns1);
                addStaticDetail(fargmentetsHostLayout, R.string.network_static_dns2_title, mDns2);
                fargmentetsHostLayout.setVisibility(View.VISIBLE);
            }
            TextView confirmForgetText = (TextView) fragment_ethernet_details.findViewById(R.id.ethernet_confirm_forget);
            if (this.mShowConfirmForgetText) {
                confirmForgetText.setVisibility(View.VISIBLE);
            } else {
                confirmForgetText.setVisibility(View.GONE);
            }
        }

        ConnectivityManager cm = (ConnectivityManager) getActivity().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The warning appears only when Ethernet is connected and the network is reported as
        // IPv6-only; if either condition is false, it is hidden.
        if (!this.mEthernetSettings.isEthernetConnected() || !Utils.isIpv6OnlyNetwork(cm)) {
            flag = false;
        } else {
            flag = true;
        }
        if (flag) {
            TextView textView7 = mIpv6OnlyNetworkWarningView;
            textView7.setVisibility(View.VISIBLE);
        } else {
            TextView textView8 = mIpv6OnlyNetworkWarningView;
            textView8.setVisibility(View.GONE);
        }
        // This view is only ever made visible here; when unplugged it keeps whatever visibility
        // the layout gives it.
        if (this.mEthernetSettings.isEthernetPluggedIn()) {
            // show the unplug hint while ethernet is plugged in.
            fragment_ethernet_details.findViewById(R.id.ethernet_unplug_detail).setVisibility(View.VISIBLE);
        }
        return fragment_ethernet_details;
    }
}
