/*
 * Builds the data-alert details pane for the data-monitoring settings. If the core service reports
 * that an alert is set up, it asks the usage handler to recompute its values, then fills in the
 * used/available text, a progress bar and the billing-cycle start. Otherwise it shows an
 * explanatory message with the product name and hides those rows. Both collaborator fields must be
 * assigned before the view is created.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring.details;

import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.DataAlertAndAppUsageHandler;
import com.amazon.tv.settings.v2.util.Utils;

import com.amazon.tv.UnhandledException;

public final class DataAlertDetailsFragment extends Fragment {
    public static final String TAG = Utils.getSafeTag("DataAlertDetailsFrag");
    public DataAlertAndAppUsageHandler mDataAlertAndAppUsageHandler;
    /**
     * May be left null; a null service sends the fragment down the not-set-up branch instead of
     * failing.
     */
    public ISettingsCoreService mSettingsCoreService;
    public View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.data_alert_details, container,
                false /* attachToRoot */);
        try {
            // isDataAlertSetup is a remote call; a RemoteException from it skips both branches and
            // returns the inflated layout with its default visibilities.
            if (mSettingsCoreService != null && mSettingsCoreService.isDataAlertSetup()) {
                try {
                    mDataAlertAndAppUsageHandler.calculateDataAlertValues();
                } catch (Throwable e) {
                    UnhandledException.onException(TAG, e);
                }
                mView.findViewById(R.id.data_alert_details_pane).setVisibility(View.GONE);

                mView.findViewById(R.id.data_used_key).setVisibility(View.VISIBLE);
                TextView dataUsedTextView = mView.findViewById(R.id.data_used_value);
                // Both amounts share the same unit string; a used string of 1.5 and an available
                // string of 10 give "1.5 <unit> / 10 <unit>".
                dataUsedTextView.setText(String.format("%1$s %2$s / %3$s %4$s",
                        mDataAlertAndAppUsageHandler.getTotalDataUsedString(),
                        getString(R.string.data_unit_gb),
                        mDataAlertAndAppUsageHandler.getTotalDataAvailableString(),
                        getString(R.string.data_unit_gb)));
                dataUsedTextView.setVisibility(View.VISIBLE);

                ProgressBar progressBar = mView.findViewById(R.id.used_data_status_bar);
                // getProgress is passed straight to the bar, so it must already be on the bar's
                // scale.
                progressBar.setProgress(mDataAlertAndAppUsageHandler.getProgress());
                progressBar.setVisibility(View.VISIBLE);

                mView.findViewById(R.id.billing_cycle_key).setVisibility(View.VISIBLE);
                TextView billingCycleTextView = mView.findViewById(R.id.billing_cycle_value);
                billingCycleTextView.setText(mDataAlertAndAppUsageHandler.getBillingCycleStartDateString());
                billingCycleTextView.setVisibility(View.VISIBLE);

            } else {
                TextView dataAlertDetailsTextView = mView.findViewById(R.id.data_alert_details_pane);
                // The message is formatted with the full product name substituted into the
                // resource string.
                dataAlertDetailsTextView.setText(ProductNameFormatAdapter.format(getContext().getPackageManager(),
                                                    getResources(), R.string.data_alert_settings_pref_detail,
                                                    ProductNameFormatAdapter.Type.FULL));
                dataAlertDetailsTextView.setVisibility(View.VISIBLE);
                // Every detail row is hidden explicitly, so only the message is visible whatever
                // the layout's defaults are.
                mView.findViewById(R.id.data_used_key).setVisibility(View.GONE);
                mView.findViewById(R.id.data_used_value).setVisibility(View.GONE);
                mView.findViewById(R.id.used_data_status_bar).setVisibility(View.GONE);
                mView.findViewById(R.id.billing_cycle_key).setVisibility(View.GONE);
                mView.findViewById(R.id.billing_cycle_value).setVisibility(View.GONE);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to show Data alert details", e);
        }
        return mView;
    }
}
