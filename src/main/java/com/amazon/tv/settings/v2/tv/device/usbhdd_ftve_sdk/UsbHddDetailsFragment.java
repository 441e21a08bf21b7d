/*
 * Fills a details pane about one USB hard drive that has two title and description slots, choosing
 * the content by the screen code given at construction. Code 1 shows a hard drive details
 * description in the first slot. Its second slot shows the connection status only when the drive
 * is registered. Code 2 shows the registration status and the drive name, and it uses a "not
 * available" string when the name is null or empty. Any other code returns the inflated layout
 * untouched.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd_ftve_sdk;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.sdk.settings.hdd.HddEntry;
import com.amazon.tv.settings.v2.R;

public final class UsbHddDetailsFragment extends Fragment {

    /**
     * Fields are set only by the constructors; the no-argument form gives a null drive and code 0,
     * and with code 0 onCreateView never reads the drive.
     */
    public final HddEntry mHdd;
    public final int mScreenCode;
    public final boolean mConnectionStatus;
    public View mView;

    public UsbHddDetailsFragment() {
        this(null, 0, false);
    }

    public UsbHddDetailsFragment(HddEntry hdd, int screenCode, boolean connectionStatus) {
        mHdd = hdd;
        mScreenCode = screenCode;
        mConnectionStatus = connectionStatus;
    }

    /**
     * A null text hides its view with INVISIBLE, which keeps the view's layout space so the other
     * slot does not move; an empty string still shows.
     */
    public static void updateHddDetail(final String detailTitle,
        final String detailDescription, final TextView detailTitleView,
        final TextView detailDescriptionView) {

        detailTitleView.setText(detailTitle);
        detailTitleView.setVisibility(detailTitle != null ? View.VISIBLE : View.INVISIBLE);

        detailDescriptionView.setText(detailDescription);
        detailDescriptionView.setVisibility(detailDescription != null ? View.VISIBLE
            : View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.usb_hdd_details_pane, container, false);
        HddEntry hdd = mHdd;
        int screenCode = mScreenCode;

        if (screenCode == 1) {
            updateHddDetail(null, getString(R.string.usb_hdd_setting_hdd_details),
                    mView.findViewById(R.id.title_first),
                    mView.findViewById(R.id.description_first));
            final String connected = mConnectionStatus
                ? getString(R.string.usb_hdd_setting_connected_status_details)
                : getString(R.string.usb_hdd_setting_unconnected_status_details);
            // For an unregistered drive both arguments are null, so the second slot's title and
            // description are both hidden.
            updateHddDetail(hdd.isRegistered
                    ? getString(R.string.usb_hdd_setting_status_label) : null,
                    hdd.isRegistered ? connected : null,
                    mView.findViewById(R.id.title_second),
                    mView.findViewById(R.id.description_second));
        }else if (screenCode == 2) {
            // Status
            final String status = hdd.isRegistered
                ? getString(R.string.usb_hdd_setting_registred_status_description)
                : getString(R.string.usb_hdd_setting_unregistred_status_description);
            // Name
            final String name = TextUtils.isEmpty(hdd.name)
                ? getString(R.string.usb_hdd_setting_name_not_available)
                : hdd.name;

            updateHddDetail(getString(R.string.usb_hdd_setting_status_label), status,
                    mView.findViewById(R.id.title_first),
                    mView.findViewById(R.id.description_first));
            updateHddDetail(getString(R.string.usb_hdd_setting_name_label), name,
                    mView.findViewById(R.id.title_second),
                    mView.findViewById(R.id.description_second));
        }
        return mView;
    }
}
