/*
 * Shows one time zone region name, read from the timezone_region_value argument in onCreate, as
 * the title of its details pane.
 */
package com.amazon.tv.settings.v2.tv.preferences.details;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

public final class TimeZoneRegionDetailsFragment extends Fragment {
    public String mText;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments mText stays null and the title shows empty.
        if (bundle != null) {
            this.mText = bundle.getString("timezone_region_value");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_zone_region_details_pane, container, false);
        TextView title = (TextView) view.findViewById(R.id.time_zone_region_details_title);
        title.setText(this.mText);
        // Selection lets a marquee-ellipsized title scroll a long region name.
        title.setSelected(true);
        return view;
    }
}
