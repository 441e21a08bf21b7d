/*
 * Shows a fixed details layout that needs no arguments or state, inflated without attaching it to
 * the container.
 */
package com.amazon.tv.settingslib.details;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.settings.v2.R;

public final class NoOpDetailsFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_op_details, container, false);
    }

}
