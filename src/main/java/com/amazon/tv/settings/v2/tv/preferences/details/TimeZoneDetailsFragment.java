/*
 * Shows a time zone label and value in a details pane. newInstance puts both strings in the
 * argument bundle, onCreate copies them into fields, and onCreateView displays them, so the keys
 * timezone_label and timezone_value must match in both places.
 */
package com.amazon.tv.settings.v2.tv.preferences.details;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

public final class TimeZoneDetailsFragment extends Fragment {
    public String mLabel;
    public String mText;
    public View mView;

    public static TimeZoneDetailsFragment newInstance(String label, String text) {
        TimeZoneDetailsFragment fragment = new TimeZoneDetailsFragment();
        Bundle args = new Bundle();
        args.putString("timezone_label", label);
        args.putString("timezone_value", text);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments both fields stay null, and setText then shows empty text.
        if (bundle != null) {
            this.mLabel = bundle.getString("timezone_label");
            this.mText = bundle.getString("timezone_value");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mView = inflater.inflate(R.layout.time_zone_details_pane, container, false);
        TextView title = (TextView) this.mView.findViewById(R.id.time_zone_details_title);
        TextView text = (TextView) this.mView.findViewById(R.id.time_zone_details_text);
        title.setText(this.mLabel);
        // Selecting a TextView is what lets marquee ellipsizing scroll text too long to fit.
        title.setSelected(true);
        text.setText(this.mText);
        text.setSelected(true);
        return this.mView;
    }
}
