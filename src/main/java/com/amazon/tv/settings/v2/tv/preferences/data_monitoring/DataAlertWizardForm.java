/*
 * Drives a three-step input form for the data alert: a data limit, a billing cycle start day, and
 * a confirmation step whose text echoes the limit. The constructor pre-fills the first two fields
 * from the handler's current setting and links the fields forward and back. validateField stores
 * accepted input in mDataLimitValue and mDateValue. submitForm packs those values into a
 * DataAlertInfo, starts the update and records metrics, and on success the listener lets the
 * owning view refresh.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.settinghandler.DataAlertSettingHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.analytics.CevicheMetrics;
import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;
import com.amazon.tv.view.inputmethod.WizardField;
import com.amazon.tv.view.inputmethod.WizardForm;
import com.amazon.tv.view.inputmethod.WizardListener;

import java.util.Collections;

public final class DataAlertWizardForm implements WizardListener {

    public static final String TAG = Utils.getSafeTag("DataAlertWizardForm");

    public final Context mContext;
    public final SettingHandler<DataAlertInfo> mSettingHandler;
    public final WizardForm mWizardForm;
    public final WizardField mDataLimitField;
    public final WizardField mDateField;
    public final WizardField mConfirmField;
    public String mDataLimitValue;
    public String mDateValue;
    public final DataAlertWizardForm.DataAlertListener mDataAlertListener;
    public final CevicheMetricsHelper mCevicheMetricsHelper;

    public DataAlertWizardForm(View contentView, DataAlertWizardForm.DataAlertListener listener,
                        DataAlertSettingHandler settingHandler) {
        mContext = contentView.getContext();
        mSettingHandler = settingHandler;
        // The setting is read once, here, so the initial field values are a snapshot taken at
        // construction.
        final DataAlertInfo info = mSettingHandler.getSetting(mContext);
        final String date = info.getCycleStartDate();
        final String value = info.getDataLimitValue();
        mDataAlertListener = listener;
        mWizardForm = new WizardForm((ViewGroup) contentView, mContext);
        mWizardForm.setActionLabel(mContext.getString(com.amazon.tv.settings.v2.R.string.confirm));

        mDataLimitField = new WizardField(8, null);
        mDataLimitField.setLabel(ProductNameFormatAdapter.format(
                mContext.getPackageManager(), mContext.getResources(), R.string.data_alert_allocate_prompt,
                ProductNameFormatAdapter.Type.FULL));
        mDataLimitField.setHint(mContext.getString(R.string.data_alert_allocate_hint));
        mDataLimitField.setAllowEmpty();
        if (value != null) {
            mDataLimitField.setValue(value);
        }

        mDateField = new WizardField(3, null);
        mDateField.setLabel(mContext.getString(R.string.data_alert_date_prompt));
        mDateField.setAllowEmpty();
        if (date != null) {
            mDateField.setValue(date);
        }

        mConfirmField = new WizardField(10, null);
        mConfirmField.setLabel(mContext.getString(R.string.data_alert_confirm_label));

        // Data limit input takes at most four characters.
        if (4 != mDataLimitField.mMaximumCharacters) {
            mDataLimitField.mMaximumCharacters = 4;
            // The limit is written only when it differs, so mModified is set only on an actual
            // change.
            mDataLimitField.mModified = true;
        }
        // Forward links run from limit to date to confirm, and back links reverse them; the limit
        // field has no back link and the confirm field no next link.
        mDataLimitField.setNextField(mDateField);
        mDateField.setNextField(mConfirmField);
        mDateField.setBackField(mDataLimitField);
        mConfirmField.setBackField(mDateField);
        // The form reports validation, errors and submit or cancel through this object, and input
        // starts at the limit field.
        mWizardForm.setWizardListener(this);
        mWizardForm.setFirstField(mDataLimitField);
        mCevicheMetricsHelper = new CevicheMetricsHelper(CevicheMetrics.getInstance());
    }

    @Override
    public String getValidateErrorMessage(WizardField wizardField) {
        // Fields are matched by identity; any other field, such as confirm, gets a null message.
        if (wizardField == mDataLimitField) {
            return mContext.getString(R.string.data_alert_data_allocate_error);
        } else if (wizardField == mDateField) {
            return mContext.getString(R.string.data_alert_date_error);
        } else {
            return null;
        }
    }

    @Override
    public WizardField getSubmitErrorField() {
        return null;
    }

    @Override
    public String getSubmitErrorMessage() {
        return mContext.getString(R.string.data_alert_submit_error_message);
    }

    @Override
    public boolean validateField(WizardField field) {
        if (field == mDateField) {
            // Whole-string match of a day from 1 to 31, allowing a leading zero only on single
            // digits: 7 and 07 pass, while 00, 32 and 007 fail.
            if (field.getCurrentValue().matches("0?[1-9]|[12]\\d|3[01]")) {
                mDateValue = field.getCurrentValue();
                return true;
            } else {
                return false;
            }
        } else if (field == mDataLimitField) {
            // Requires at least one digit after any single dot, with no sign or exponent: 5, 2.5
            // and .5 pass, while 5. and 1.2.3 fail.
            if (field.getCurrentValue().matches("\\d*\\.?\\d+")) {
                mDataLimitValue = field.getCurrentValue();
                // The value is stored before this check, so a rejected zero such as 0.00 still
                // sits in mDataLimitValue.
                if (Double.parseDouble(mDataLimitValue) == 0.0) {
                    return false;
                }
                // The confirm text shows the limit with two decimals (.5 becomes 0.50) and is
                // rewritten each time the limit passes validation.
                final String confirmMessage = ProductNameFormatAdapter.format(
                        mContext.getPackageManager(), mContext.getResources(), R.string.data_alert_confirm_text,
                        ProductNameFormatAdapter.Type.FULL, String.format("%.2f", Double.parseDouble(mDataLimitValue)));
                mConfirmField.setValue(confirmMessage);
                return true;
            } else {
                return false;
            }
        } else {
            // Fields other than the limit and date, including the confirm step, are always
            // accepted.
            return true;
        }
    }

    @Override
    public boolean submitForm() {
        // Success notifies the listener so the view can refresh; failure is only logged, and
        // submitForm returns true either way.
        SettingHandler.UpdateSettingCallback dataAlertCallback = new SettingHandler.UpdateSettingCallback() {
            @Override
            public void onUpdateSuccess() {
                Log.i(TAG, "updated data alert setting, refresh view");
                mDataAlertListener.onUpdateSetting();
            }

            @Override
            public void onUpdateFailed() {
                Log.e(TAG, "data alert setting update failed");
            }
        };
        // Update data alert.
        final DataAlertInfo dataAlertInfo = DataAlertInfo.builder()
                .dataLimitValue(mDataLimitValue).cycleStartDate(mDateValue).build();
        mSettingHandler.updateSettingAsync(mContext, dataAlertInfo, UpdateMode.GUI, dataAlertCallback);
        // Both metrics are emitted in this call, whatever the update's later outcome.
        mCevicheMetricsHelper.emitActionClickEvent("confirm_set_data_alert_key", "data_monitoring_key");
        MinervaMetricHelper.recordCounterMetrics(mContext, "5f68roj5",
                "qx70/2/02330400", "dataMonitoringCounter",
                Collections.singletonList(Pair
                        .create("dataMonitoringKey", "confirm_set_data_alert_key")));
        return true;
    }

    /**
     * Cancelling changes no state, and values already stored by validateField remain.
     */
    @Override
    public void cancelForm() {
    }

    /**
     *
     * A callback for data alert settings input form.
     */
    public interface DataAlertListener {

        /**
         *
         * Called when submit data alert wizard form
         */
        void onUpdateSetting();
    }
}
