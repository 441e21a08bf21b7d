/*
 * Shows one setting's description, integer value and increase/decrease arrows in a details pane.
 * newInstance packs its parameters into the argument Bundle, onCreate copies them into the fields,
 * and onCreateView applies those fields to the inflated layout, so onCreate must run before
 * onCreateView. Key strings are shared between the writer and reader and must stay identical.
 */
package com.amazon.tv.settings.v2.settingsprovider;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

/**
 * Fragment for displaying SettingData
 */
public final class SettingDataFragment extends Fragment {
    public String mSettingId;
    public String mDescription;
    public int mValue;
    public boolean mHideIncrement;
    public boolean mHideDecrement;
    public boolean mHideValue;

    /**
     * Parameters go into the fragment arguments rather than fields so the framework can restore
     * them when it re-creates the fragment; progress is stored under the VALUE key.
     */
    public static SettingDataFragment newInstance(final String settingId,
                                                  final String description,
                                                  final int progress,
                                                  final boolean hideIncrement,
                                                  final boolean hideDecrement) {
        final SettingDataFragment fragment = new SettingDataFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("SETTING_ID", settingId);
        bundle.putString("DESCRIPTION", description);
        bundle.putInt("VALUE", progress);
        bundle.putBoolean("HIDE_INCREMENT", hideIncrement);
        // This key must match the one read in onCreate exactly, or getBoolean falls back to false
        // and the decrease arrow always shows.
        bundle.putBoolean("HIDE_DECREMENMT", hideDecrement);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults (null text, 0, false), so the value and
        // both arrows are shown.
        if (bundle != null) {
            mSettingId = bundle.getString("SETTING_ID");
            mDescription = bundle.getString("DESCRIPTION");
            mValue = bundle.getInt("VALUE");
            mHideIncrement = bundle.getBoolean("HIDE_INCREMENT");
            mHideDecrement = bundle.getBoolean("HIDE_DECREMENMT");
            // The value hides only when both arrows hide; hideIncrement true with hideDecrement
            // false still shows it.
            if (mHideDecrement && mHideIncrement) {
                mHideValue = true;
            } else {
                mHideValue = false;
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_settingdata_details, container, false);
        final TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(mDescription);

        view.findViewById(R.id.level_and_value_layout).setVisibility(mHideValue ? View.GONE :
                                                                     View.VISIBLE);
        if (!mHideValue) {
            final TextView value = (TextView) view.findViewById(R.id.value);
            value.setText(String.valueOf(mValue));
        }
        // INVISIBLE rather than GONE keeps each arrow's space, so hiding one does not shift the
        // other.
        view.findViewById(R.id.increase).setVisibility(mHideIncrement ? View.INVISIBLE :
                                                       View.VISIBLE);
        view.findViewById(R.id.decrease).setVisibility(mHideDecrement ? View.INVISIBLE :
                                                       View.VISIBLE);
        return view;
    }
}
