/*
 * Details pane that, when doSync is true, asks for an account sync on resume and shows a syncing
 * message for about two seconds. newInstance stores the flag in the arguments, and onCreate reads
 * it back. onResume then sends the sync broadcasts, swaps the texts and schedules the reset.
 * mSyncing stops a second round of broadcasts while a reset is still pending.
 */
package com.amazon.tv.settings.v2.tv.my_account.details;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.network.NetworkManager;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncAmazonContentDetailsFragment extends Fragment {
    private static final Intent SYNC_ACCOUNT_INTENT = new Intent("com.amazon.intent.SYNC");
    private static final Intent SYNC_ACCOUNT_INTENT_PROTECTED = new Intent("com.amazon.intent.SYNC_PROTECTED");
    /**
     * Stays false when no arguments are set, so a fragment built without newInstance never syncs.
     */
    private boolean mDoSync;
    /**
     * Bound to the Looper of the thread that constructs the fragment, which is where the delayed
     * reset runs.
     */
    private Handler mHandler = new Handler();
    public AtomicBoolean mSyncing = new AtomicBoolean(false);
    private View mView;

    public static SyncAmazonContentDetailsFragment newInstance(boolean doSync) {
        SyncAmazonContentDetailsFragment syncAmazonContentDetailsFragment = new SyncAmazonContentDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("doSync", doSync);
        syncAmazonContentDetailsFragment.setArguments(bundle);
        return syncAmazonContentDetailsFragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.mDoSync = arguments.getBoolean("doSync");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.mView = layoutInflater.inflate(R.layout.sync_amazon_account_details_pane, viewGroup, false);
        return this.mView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.mDoSync) {
            if (!this.mSyncing.get()) {
                getActivity().sendBroadcast(SYNC_ACCOUNT_INTENT);
                // The protected variant is delivered only to receivers holding the GLOBAL_SYNC
                // permission.
                getActivity().sendBroadcast(SYNC_ACCOUNT_INTENT_PROTECTED, "com.amazon.permission.GLOBAL_SYNC");
                this.mSyncing.set(true);
                // The values 8 and 0 are View.GONE and View.VISIBLE. The views are looked up in
                // the activity, not in mView.
                getActivity().findViewById(R.id.sync_details_text).setVisibility(View.GONE);
                getActivity().findViewById(R.id.syncing_text).setVisibility(View.VISIBLE);
                SettingsApplication.getInstance().mNetworkManager.checkConnectivity(NetworkManager.NetworkDownDialogBehavior.SHOW_ALWAYS);
            }
            // Posted on every resume with doSync, even when no broadcast was sent. If the fragment
            // is paused before 2000 ms pass, the reset is skipped and mSyncing stays true. The
            // next resume then sends nothing and only posts a fresh reset.
            this.mHandler.postDelayed(new Runnable() {

                @Override
                public final void run() {
                    if (SyncAmazonContentDetailsFragment.this.isResumed()) {
                        SyncAmazonContentDetailsFragment.this.mSyncing.set(false);
                        SyncAmazonContentDetailsFragment.this.getActivity().findViewById(R.id.syncing_text).setVisibility(View.GONE);
                        SyncAmazonContentDetailsFragment.this.getActivity().findViewById(R.id.sync_details_text).setVisibility(View.VISIBLE);
                    }
                }
            }, 2000);
        }
    }
}
