/*
 * Shows the WPS pane in one of two modes chosen by the isWPSPin argument. PIN mode shows the PIN
 * dialog text and reveals the PIN view filled with the wpsPin argument. Push-button mode shows the
 * button instructions and reveals an icon text view. onCreate reads the arguments, and
 * onCreateView lays out the chosen mode.
 */
package com.amazon.tv.settings.v2.tv.network.details;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

/**
 * The fragment in charge of rendering the WPS details page
 */
public final class WPSDetailsFragment extends Fragment {
    public TextView mPinTextView;
    public boolean mIsWPSPin;
    public String mWPSPin;
    public TextView mWPSStatusTextView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mIsWPSPin = args.getBoolean("isWPSPin", false);
            // A missing key gives an empty PIN, so PIN mode would then show a blank PIN line.
            mWPSPin = args.getString("wpsPin", "");
        }
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment_wps_details = inflater.inflate(R.layout.fragment_wps_details, container, false);

        mWPSStatusTextView = (TextView) fragment_wps_details.findViewById(R.id.wps_status_text);
        TextView detailTextView1 = (TextView) fragment_wps_details.findViewById(R.id.wps_detail_text);
        TextView detailTextView2;

        if (this.mIsWPSPin) {
            detailTextView1.setText(getString(R.string.network_wifi_wps_pin_dialog_text));
            detailTextView2 = (TextView) fragment_wps_details.findViewById(R.id.wps_pin_text);
            mPinTextView = detailTextView2;
            detailTextView2.setVisibility(View.VISIBLE);
            mPinTextView.setText(mWPSPin);
        } else {
            detailTextView1.setText(getString(R.string.wifi_wps_pbc_text1));
            // In push-button mode the PIN view is not touched and keeps its layout visibility.
            TextView detailTextView3 = (TextView) fragment_wps_details.findViewById(R.id.wps_detail_icon_text);
            detailTextView3.setVisibility(View.VISIBLE);
        }

        return fragment_wps_details;
    }
}
