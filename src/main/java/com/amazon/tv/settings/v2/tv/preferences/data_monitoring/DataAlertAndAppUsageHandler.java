/*
 * Reads data usage, the data limit and the billing cycle start date from the settings core
 * service, then turns them into display values: gigabyte strings with two decimals, a usage
 * percentage and a formatted start date. The constructor leaves mCoreService unset, so a caller
 * must assign it before calling calculateDataAlertValues. The getters only return what the last
 * such call stored, which is null or zero before the first call.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.annotation.SuppressLint;
import android.content.Context;
import android.icu.text.MessageFormat;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.Constants;

public final class DataAlertAndAppUsageHandler {
    public static final String TAG = Utils.getSafeTag("DataAlertAndAppUsageHandler");

    public final Context mContext;

    /**
     * Data limit in gigabytes, formatted with two decimals.
     */
    public String mTotalDataAvailableString;

    /** Percent of current data used out of total data allocated during current billing cycle. */
    public int mProgress;

    /** String representation of data used out of total data allocated during current billing cycle */
    public String mTotalDataUsedString;

    /** Start date of current billing cycle */
    public String mBillingCycleStartDateString;

    /** Settings core API to access data alert */
    public ISettingsCoreService mCoreService;

    /**
     * Create a DataAlertAndAppUsageHandler object.
     *
     * @param context Context
     */
    public String getTotalDataAvailableString() {
        return mTotalDataAvailableString;
    }

    public int getProgress() {
        return mProgress;
    }

    public String getTotalDataUsedString() {
        return mTotalDataUsedString;
    }

    public String getBillingCycleStartDateString() {
        return mBillingCycleStartDateString;
    }

    public DataAlertAndAppUsageHandler(final Context context) {
        Log.i(TAG, "Creating DataAlertAndAppUsageHandler");
        mContext = context;
    }

    /**
     * The lint suppression covers android.icu.text.MessageFormat below. A RemoteException from any
     * core call propagates, and fields assigned in earlier steps keep their new values.
     */
    @SuppressLint("NewApi")
    public void calculateDataAlertValues() throws RemoteException {
        Log.i(TAG, "calculating data alert values");
        final long totalDataUsed = mCoreService.getTotalDataUsedInBytes();
        Log.i(TAG, "totalDataUsedInBytes = " + totalDataUsed);
        final long totalDataAvailable = mCoreService.getDataLimitInBytes();
        Log.i(TAG, "totalDataAvailableInBytes = " + totalDataAvailable);
        // String.format without a Locale uses the default locale, so the decimal separator can
        // differ between devices.
        mTotalDataAvailableString = String.format("%.2f", (double) totalDataAvailable / Constants.GB_IN_BYTES);
        // Usage above the limit is shown as the limit string, so the displayed used amount never
        // exceeds the displayed limit.
        if (totalDataUsed > totalDataAvailable) {
            mTotalDataUsedString = mTotalDataAvailableString;
            Log.i(TAG, "totalDataUsed > totalDataAvailable, mTotalDataUsedString set to = " +
                    mTotalDataUsedString);
        } else {
            mTotalDataUsedString = String.format("%.2f", (double) totalDataUsed / Constants.GB_IN_BYTES);
            Log.i(TAG, "mTotalDataUsedString set to = " + mTotalDataUsedString);
        }

        // Computed in long arithmetic with truncating division before the int cast. Using 3 of 10
        // bytes gives 100 - 100*7/10 = 30; using 1 of 3 gives 100 - 200/3 = 100 - 66 = 34.
        mProgress = 100 - (int) (100 * (totalDataAvailable - totalDataUsed) / totalDataAvailable);
        // The pattern comes from a string resource, and its argument 0 is the start date exactly
        // as the core service returns it.
        MessageFormat billingCycleValuePatter = new MessageFormat(
                mContext.getString(R.string.billing_cycle_value_pattern));
        mBillingCycleStartDateString = billingCycleValuePatter.format(
                new Object[]{mCoreService.getBillingCycleStartDate()});
    }
}
