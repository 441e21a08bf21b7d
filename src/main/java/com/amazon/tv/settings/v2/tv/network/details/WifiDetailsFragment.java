/*
 * Renders the details pane for one Wi-Fi access point: its security label, an IPv6-only warning,
 * and a bottom line that is either a customize hint or a forget confirmation naming the SSID.
 * newInstance hands over the access point and an optional touch listener as fields rather than
 * arguments. The access point is saved and restored across recreation through onSaveInstanceState.
 * onCreateView caches the views in fields so the two public show methods can later switch the
 * bottom line between its default and confirm states; both methods leave the views alone while
 * they are still null.
 */
package com.amazon.tv.settings.v2.tv.network.details;

import amazon.speech.simclient.event.UnboxedEnums;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.EmphasizedTextView;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiAccessPoint;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiSecurity;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * The fragment rendering the WiFi details page
 */
public final class WifiDetailsFragment extends Fragment {
    public EmphasizedTextView mConfirmForgetTextView;
    /**
     * Only set by newInstance and never saved, so a recreated fragment has no listener, and its
     * confirm text gets no underline or touch handling.
     */
    public View.OnTouchListener mConfirmForgetWifiTouchListener;
    public String mCustomizeHintText;
    public EmphasizedTextView mCustomizeHintView;
    public TextView mIpv6OnlyNetworkWarningView;
    public TextView mSecurityTextView;
    public boolean mShowConfirmForgetText;
    /**
     * onCreateView and showConfirmForgetNetworkTextIfConfigured dereference this field, so it must
     * be set. It comes from newInstance or, after recreation, from the saved state.
     */
    public WifiAccessPoint mWifiAccessPoint;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mShowConfirmForgetText = args.getBoolean("showConfirmForgetText", false);
            // A missing key gives false and an empty hint text, which hides the hint view.
            mCustomizeHintText = args.getString("moreOptionsHint", "");
        }
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved parcel, when present, replaces the access point set by newInstance.
        if (savedInstanceState != null) {
            mWifiAccessPoint = (WifiAccessPoint) savedInstanceState.getParcelable("wifiAccessPoint");
        }
        View fragment_wifi_details = inflater.inflate(R.layout.fragment_wifi_details, container, false);

        mSecurityTextView = (TextView) fragment_wifi_details.findViewById(R.id.wifi_security_detail);
        mConfirmForgetTextView = (EmphasizedTextView) fragment_wifi_details.findViewById(R.id.wifi_forget_confirm_button);
        mIpv6OnlyNetworkWarningView = (TextView) fragment_wifi_details.findViewById(R.id.ipv6_type_network_warn_layout_view);
        mCustomizeHintView = (EmphasizedTextView) fragment_wifi_details.findViewById(R.id.wifi_customize_hint);

        // Map the security type (and for PSK networks, the PSK variant) to its label.
        Context appContext = getActivity().getApplicationContext();
        WifiSecurity security = mWifiAccessPoint.mSecurity;
        int pskType = mWifiAccessPoint.mPSKType;
        String securityLabel;
        // Branches on the enum ordinal: ordinals 1, 3, 4 and 5 each map to one label, and ordinal
        // 2 splits further by PSK type. Ordinal 0 or any other value falls to the no-security
        // label.
        switch (security.ordinal()) {
            case 1:
                securityLabel = appContext.getString(R.string.wifi_security_wep);
                break;
            case 2:
                // PSK ordinals 1 to 3 select specific labels; any other value, including 0, uses
                // the generic PSK label.
                switch (UnboxedEnums.ordinal(pskType)) {
                    case 1:
                        securityLabel = appContext.getString(R.string.wifi_security_wpa);
                        break;
                    case 2:
                        securityLabel = appContext.getString(R.string.wifi_security_wpa2);
                        break;
                    case 3:
                        securityLabel = appContext.getString(R.string.wifi_security_wpa_wpa2);
                        break;
                    default:
                        securityLabel = appContext.getString(R.string.wifi_security_psk_generic);
                        break;
                }
                break;
            case 3:
                securityLabel = appContext.getString(R.string.wifi_security_eap);
                break;
            case 4:
                securityLabel = appContext.getString(R.string.wifi_security_wpa3);
                break;
            case 5:
                securityLabel = appContext.getString(R.string.wifi_security_owe);
                break;
            default:
                securityLabel = appContext.getString(R.string.wifi_security_none);
                break;
        }
        mSecurityTextView.setText(securityLabel);

        ConnectivityManager cm = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // The warning shows only for a configured access point on an IPv6-only network.
        if (!mWifiAccessPoint.isConfigured() || !Utils.isIpv6OnlyNetwork(cm)) {
            TextView textView = mIpv6OnlyNetworkWarningView;
            textView.setVisibility(View.GONE);
        } else {
            TextView textView2 = mIpv6OnlyNetworkWarningView;
            textView2.setVisibility(View.VISIBLE);
        }

        // The confirm state takes precedence over the hint. For example, with the flag set on an
        // unconfigured access point, both the hint and the confirm text end up hidden.
        if (mShowConfirmForgetText) {
            // hide "customize hint" if "confirm forget" is shown.
            mCustomizeHintView.setVisibility(View.GONE);
            showConfirmForgetNetworkTextIfConfigured();
        } else if (!mCustomizeHintText.isEmpty()) {
            mCustomizeHintView.setText(mCustomizeHintText);
            mCustomizeHintView.setVisibility(View.VISIBLE);
        } else {
            mCustomizeHintView.setVisibility(View.GONE);
        }
        return fragment_wifi_details;
    }

    /**
     * The forget confirmation shows when the screen is in its confirm state; the touch listener
     * under "TAG_CONFIRM_FORGET_WIFI" (touch remotes only, else the map is null) confirms the forget by touch.
     */
    public static WifiDetailsFragment newInstance(WifiAccessPoint wifiAccessPoint, boolean isInternetUp,
            boolean showConfirmForgetText, boolean isGameControllerConnected, boolean isRemoteConnected,
            java.util.Map<String, View.OnTouchListener> touchListeners) {
        // Only the flags go into the arguments; the access point and listener are assigned
        // directly to fields.
        WifiDetailsFragment fragment = new WifiDetailsFragment();
        Bundle args = new Bundle();
        args.putBoolean("internetState", isInternetUp);
        args.putBoolean("showConfirmForgetText", showConfirmForgetText);
        fragment.setArguments(args);
        fragment.mWifiAccessPoint = wifiAccessPoint;
        if (touchListeners != null) {
            fragment.mConfirmForgetWifiTouchListener = touchListeners.get("TAG_CONFIRM_FORGET_WIFI");
        }
        return fragment;
    }

    /** Back in the default state: the forget confirmation goes and the customize hint, if any, returns. */
    public final void showForgetNetworkTextIfConfigured() {
        // If called before onCreateView, the views are not cached yet, so nothing happens.
        if (mConfirmForgetTextView == null) {
            return;
        }
        mConfirmForgetTextView.setVisibility(View.GONE);
        // With a null or empty hint text, the hint view is left as it was.
        if (mCustomizeHintText != null && !mCustomizeHintText.isEmpty()) {
            mCustomizeHintView.setText(mCustomizeHintText);
            mCustomizeHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the access point so onCreateView can restore it after recreation.
        outState.putParcelable("wifiAccessPoint", mWifiAccessPoint);
    }

    public final void showConfirmForgetNetworkTextIfConfigured() {
        // An unconfigured access point has nothing to forget, so only the confirm view is hidden
        // and the hint is left untouched.
        if (mWifiAccessPoint.isConfigured()) {
            EmphasizedTextView emphasizedTextView = mConfirmForgetTextView;
            if (emphasizedTextView == null) {
                return;
            }
            // The confirm text embeds the SSID through the forget_confirm format string.
            emphasizedTextView.setText(getString(R.string.forget_confirm, mWifiAccessPoint.mSSID));

            // The underline marks the text as touchable, so it is added only when a listener
            // exists.
            if (mConfirmForgetWifiTouchListener != null) {
                mConfirmForgetTextView.addUnderline();
                mConfirmForgetTextView.setOnTouchListener(mConfirmForgetWifiTouchListener);
            }
            // Hint and confirm text are swapped so that only the confirm line shows.
            mCustomizeHintView.setVisibility(View.GONE);
            mConfirmForgetTextView.setVisibility(View.VISIBLE);
        } else {
            View view = mConfirmForgetTextView;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private static final String TAG =
            Utils.getSafeTag("WifiDetailsFragment");
}
