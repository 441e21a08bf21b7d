/*
 * Shows one app's data usage for the current period and, when supplied, for the previous month,
 * reading both strings from the fragment's arguments when it is created.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring.details;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

public final class TopAppDataUsageDetailsFragment extends Fragment {

    public View mView;
    public String mCurrentAppUsage;
    public String mLastMonthAppUsage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both strings stay null, leaving the current-usage text empty and the
        // last-month row untouched.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCurrentAppUsage = bundle.getString("current_app_usage");
            mLastMonthAppUsage = bundle.getString("last_month_app_usage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.top_app_usage_details, container,
                false /* attachToRoot */);

        TextView currentAppUsageTextView = mView.findViewById(R.id.current_app_usage_info_value);
        currentAppUsageTextView.setText(mCurrentAppUsage);

        // The last-month key and value are made visible only when a value was passed; otherwise
        // they keep the visibility the layout declares.
        if(mLastMonthAppUsage != null) {
            TextView lastMonthStateTv = mView.findViewById(R.id.last_month_app_usage_info_value);
            lastMonthStateTv.setText(mLastMonthAppUsage);

            mView.findViewById(R.id.last_month_app_usage_info_key).setVisibility(View.VISIBLE);
            lastMonthStateTv.setVisibility(View.VISIBLE);
        }
        return mView;
    }
}
