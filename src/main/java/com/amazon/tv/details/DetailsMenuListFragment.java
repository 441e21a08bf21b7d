/*
 * List fragment that inflates its layout and, once its activity exists, shows mTabList through a
 * DetailsTabAdapter.
 */
package com.amazon.tv.details;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.view.ProgressView;

import java.util.ArrayList;

public class DetailsMenuListFragment extends ListFragment {
    /**
     * Holds DetailsTabInfo entries; the adapter is built on this same list, not a copy of it.
     */
    public final ArrayList mTabList = new ArrayList();

    @Override // android.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.details_menu_list_fragment, viewGroup, false);
        ProgressView progressView = (ProgressView) inflate.findViewById(R.id.progress_view);
        return inflate;
    }

    @Override // android.app.Fragment
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The adapter is created here because it needs getActivity() for resources and inflation.
        setListAdapter(new DetailsTabAdapter(getActivity(), this.mTabList));
    }
}
