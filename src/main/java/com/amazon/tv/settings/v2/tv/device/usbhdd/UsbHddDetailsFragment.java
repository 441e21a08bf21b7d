/*
 * Fills a two-slot details pane for one USB hard disk, where each slot is a title view paired with
 * a description view. The screen code passed at construction picks what goes in each slot. Code 1
 * shows a details description, and shows the connection status only for a registered disk. Code 2
 * shows the registration status and the disk name. Every slot is written through updateHddDetail,
 * which hides any view whose text is null.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firetvsettingsextensions.externalhdd.HddInfo;
import com.amazon.tv.settings.v2.R;

public final class UsbHddDetailsFragment extends Fragment {
    /**
     * Both fields are fixed at construction and read only when the view is created, so one
     * instance always renders the same disk and screen.
     */
    public final HddInfo mHdd;
    public View mView;
    public final int mScreenCode;

    /**
     * A null string hides its view with INVISIBLE, which keeps the view's space so the other slot
     * does not move; an empty string still counts as present and stays visible.
     */
    public static void updateHddDetail(String label, String description, TextView title,
            TextView descTextView) {
        title.setText(label);
        title.setVisibility(label != null ? View.VISIBLE : View.INVISIBLE);
        descTextView.setText(description);
        descTextView.setVisibility(description != null ? View.VISIBLE : View.INVISIBLE);
    }

    public UsbHddDetailsFragment() {
        this(null, 0);
    }

    public UsbHddDetailsFragment(final HddInfo hdd, final int screenCode) {
        this.mHdd = hdd;
        this.mScreenCode = screenCode;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        String description;
        mView = inflater.inflate(R.layout.usb_hdd_details_pane, container, false);
        // Codes other than 1 and 2 return the inflated layout without any text set.
        int i = mScreenCode;
        if (i == 1) {
            HddInfo hdd = mHdd;
            updateHddDetail(null, getString(R.string.usb_hdd_setting_hdd_details),
                    (TextView) mView.findViewById(R.id.title_first),
                    (TextView) mView.findViewById(R.id.description_first));

            // The status is always built, but the next call shows it only for a registered disk.
            String connectionStatus = (!hdd.isConnected()) ? getString(
                    R.string.usb_hdd_setting_unconnected_status_details) :
                    getString(R.string.usb_hdd_setting_connected_status_details);

            // For an unregistered disk both arguments are null, so the second slot is hidden even
            // while the disk is connected.
            updateHddDetail((hdd.isRegistered()) ? getString(R.string.usb_hdd_setting_status_label)
                            : null, ((hdd.isRegistered())) ? connectionStatus : null,
                    (TextView) mView.findViewById(R.id.title_second),
                    (TextView) mView.findViewById(R.id.description_second));
        } else if (i == 2) {
            HddInfo hdd2 = mHdd;
            if (hdd2.isRegistered()) {
                description =
                        getString(R.string.usb_hdd_setting_registred_status_description);
            } else {
                description =
                        getString(R.string.usb_hdd_setting_unregistred_status_description);
            }
            // A null or empty name both fall back to the not-available string.
            String name = TextUtils.isEmpty(hdd2.getName()) ? getString(
                    R.string.usb_hdd_setting_name_not_available) : hdd2.getName();

            updateHddDetail(getString(R.string.usb_hdd_setting_status_label), description,
                    (TextView) mView.findViewById(R.id.title_first),
                    (TextView) mView.findViewById(R.id.description_first));
            updateHddDetail(getString(R.string.usb_hdd_setting_name_label), name,
                    (TextView) mView.findViewById(R.id.title_second),
                    (TextView) mView.findViewById(R.id.description_second));
        }
        return mView;
    }
}
