/*
 * Details pane showing the profile sharing URL. onCreateView inflates the layout and keeps its
 * root. onActivityCreated, which the fragment lifecycle calls afterwards, fills the text view with
 * a string taken from ResourceMgr.
 */
package com.amazon.tv.settings.v2.tv.my_account.details;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.util.ResourceMgr;

public final class ProfileSharingDetailsFragment extends Fragment {
    private View mRootView;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.mRootView = layoutInflater.inflate(R.layout.profile_sharing_details_pane, viewGroup, false);
        return this.mRootView;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        // The string takes no format arguments, hence the empty array.
        super.onActivityCreated(bundle);
        ((TextView) this.mRootView.findViewById(R.id.profile_sharing_url)).setText(ResourceMgr.getInstance(getActivity().getApplicationContext()).getString(R.string.profile_sharing_url, new Object[0]));
    }
}
