/*
 * Shows the device advertising ID unless the hybrid ad ID feature is supported; in that case
 * onViewCreated hides both the title and the text. onViewCreated sets mIsHybridSupported before
 * onResume reads it. When isStreamlineFOS returns true, the ID comes from AmazonAdIdManager once
 * its service connects, and onPause disconnects; otherwise the ID is read from the advertising_id
 * secure setting.
 */
package com.amazon.tv.settings.v2.tv.preferences.details;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.adidmanager.manager.AmazonAdIdManager;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;

public final class YourAdvertisingIdDetailsFragment extends Fragment {
    public static final String TAG = Utils.getSafeTag("YourAdvertisingIdDetailsFragment");
    public AmazonAdIdManager mAmazonAdIdManager;
    /**
     * Stays false until onViewCreated asks for feature support.
     */
    public boolean mIsHybridSupported = false;
    public View mView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mView = inflater.inflate(R.layout.your_advertising_id_details_pane, container, false);
        return this.mView;
    }

    @Override
    public void onPause() {
        if (this.mAmazonAdIdManager != null) {
            Log.i(TAG, "onPause: AmazonAdIDManager.disconnectFromService()");
            // The manager clears this field itself in onDisconnected, so a later pause without a
            // new connection skips this call.
            this.mAmazonAdIdManager.disconnectFromService();
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (!this.mIsHybridSupported) {
            final TextView advertisingIdDetailsPaneText = (TextView) this.mView.findViewById(R.id.advertisingId_pane_text);
            advertisingIdDetailsPaneText.setSelected(true);
            if (com.amazon.tv.settings.v2.Utils.isStreamlineFOS()) {
                // A new manager is made on every resume, and the text changes only when
                // onConnected fires, so until then the pane shows the layout's own text.
                this.mAmazonAdIdManager = new AmazonAdIdManager(this.mView.getContext(), new AmazonAdIdManager.ServiceStateListener() {
                    public void onConnected() {
                        Log.i(YourAdvertisingIdDetailsFragment.TAG, "AmazonAdIdManager.onConnected");
                        String adId = YourAdvertisingIdDetailsFragment.this.mAmazonAdIdManager.fetchAdvertisingId();
                        advertisingIdDetailsPaneText.setText(adId);
                    }

                    public void onDisconnected() {
                        Log.i(YourAdvertisingIdDetailsFragment.TAG, "AmazonAdIdManager.onDisconnected");
                        // Clearing the field keeps onPause from disconnecting a manager that is
                        // already disconnected.
                        YourAdvertisingIdDetailsFragment.this.mAmazonAdIdManager = null;
                    }
                });
            } else {
                // The ID is read synchronously here, so no connection or teardown is needed on
                // this path.
                advertisingIdDetailsPaneText.setText(new SecureSettingsHelper(getActivity()).getString("advertising_id"));
            }
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onViewCreated runs after onCreateView and before onResume, so the flag is set by the
        // time onResume checks it.
        this.mIsHybridSupported = Utils.isHybridAdIdFeatureSupported(getActivity().getApplicationContext());
        if (this.mIsHybridSupported) {
            TextView advertisingIdTitlePaneTitle = (TextView) view.findViewById(R.id.advertisingId_pane_title);
            ((TextView) view.findViewById(R.id.advertisingId_pane_text)).setVisibility(View.GONE);
            advertisingIdTitlePaneTitle.setVisibility(View.GONE);
        }
    }
}
