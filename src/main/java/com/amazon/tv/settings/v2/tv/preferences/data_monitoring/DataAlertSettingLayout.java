package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.content.Context;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.settinghandler.DataAlertSettingHandler;
import com.amazon.tv.settings.v2.util.Utils;

public final class DataAlertSettingLayout {

    public static final String TAG = Utils.getSafeTag("DataAlertSettingLayout");

    public final Context mContext;

    /** Data Alert layout node id */
    public final int mLayoutNodeId;

    /** Handles data alert data */
    public final DataAlertAndAppUsageHandler mDataAlertAndAppUsageHandler;

    /** Settings core API to access data alert */
    public ISettingsCoreService mCoreService;

    /**
     * An abstract contract of data alert setting handling.
     */
    public final DataAlertSettingHandler mSettingHandler;

    /**
     * A layout getter for data alert setting.
     */
    public final DataAlertLayoutGetter mLayoutGetter =
        new DataAlertLayoutGetter(this);

    /**
     * A details provider for data alert setting.
     */
    public final DataAlertDetailsProvider mDataAlertDetailsProvider =
        new DataAlertDetailsProvider(this);

    /**
     * A listener to data alert setting input form; refreshes the layout after an update.
     */
    public final DataAlertWizardForm.DataAlertListener mDataAlertListener = new DataAlertWizardForm.DataAlertListener() {
        // Rebuilds the action so its title reflects whether an alert is now set up.
        @Override
        public void onUpdateSetting() {
            mLayoutGetter.refreshView();
        }
    };

    /**
     * Create a DataAlertSettingLayout object.
     *
     * @param context Context
     */
    public DataAlertSettingLayout(Context context) {
        mContext = context;
        // Fixed node id under which the data alert action is registered in the layout.
        mLayoutNodeId = 2;
        // The application context is used so the handler does not hold on to a shorter-lived
        // context.
        mDataAlertAndAppUsageHandler = new DataAlertAndAppUsageHandler(context.getApplicationContext());
        // The factory handler for SET_DATA_ALERT is cast to DataAlertSettingHandler, so it must be
        // that type or construction fails.
        mSettingHandler = (DataAlertSettingHandler) SettingHandlerFactory.getInstance()
                .getHandler(SettingKey.SET_DATA_ALERT);
    }
}
