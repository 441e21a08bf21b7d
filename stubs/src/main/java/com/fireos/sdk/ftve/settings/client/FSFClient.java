// Stand-in for com.fireos.sdk.ftve.settings.client.FSFClient (the platform settings framework SDK, absent here):
// a provider's link to the framework app (com.amazon.tv.fss); changes go to it as a broadcast limited to that
// package and to holders of the SDK permission.
package com.fireos.sdk.ftve.settings.client;

import android.content.Context;
import android.content.Intent;
import com.fireos.sdk.ftve.settings.model.SettingData;
import java.util.ArrayList;
import java.util.List;

public class FSFClient {
    public static final String FSS_PACKAGE = "com.amazon.tv.fss";
    public static final String ACTION_SETTINGS_DATA_CHANGED = "com.amazon.tv.fss.action.SETTINGS_DATA_CHANGED";
    public static final String EXTRA_PROVIDER_PACKAGE = "com.amazon.tv.fss.PROVIDER_PACKAGE";
    public static final String EXTRA_SETTING_IDS = "com.amazon.tv.fss.SETTING_IDS";
    public static final String PERMISSION_USE_SDK = "com.fireos.sdk.ftve.USE_SDK";

    private final Context mContext;
    private volatile boolean mConnected;

    public FSFClient(Context context) {
        mContext = context;
    }

    boolean connect() {
        mConnected = mContext.getPackageManager() != null;
        return mConnected;
    }

    void disconnect() {
        mConnected = false;
    }

    boolean isConnected() {
        return mConnected;
    }

    /** Tells the framework these settings changed; false when not connected. */
    boolean notifySettingsDataChanged(List<?> settingData) {
        if (!mConnected) {
            return false;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (Object o : settingData) {
            if (o instanceof SettingData) {
                ids.add(((SettingData) o).getSettingId());
            }
        }
        mContext.sendBroadcast(new Intent(ACTION_SETTINGS_DATA_CHANGED).setPackage(FSS_PACKAGE)
                .putExtra(EXTRA_PROVIDER_PACKAGE, mContext.getPackageName())
                .putStringArrayListExtra(EXTRA_SETTING_IDS, ids), PERMISSION_USE_SDK);
        return true;
    }
}
