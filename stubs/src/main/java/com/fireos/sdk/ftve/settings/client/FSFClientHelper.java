// Stand-in for com.fireos.sdk.ftve.settings.client.FSFClientHelper (the platform settings framework SDK, absent
// here): connects an FSFClient and sends change notices, holding back those made while disconnected and
// sending them once connected again.
package com.fireos.sdk.ftve.settings.client;

import java.util.ArrayList;
import java.util.List;

public class FSFClientHelper {
    private final FSFClient mClient;
    private final List<List<?>> mPending = new ArrayList<>();

    public FSFClientHelper(FSFClient client) {
        mClient = client;
    }

    public synchronized void connect() {
        if (mClient.connect()) {
            for (List<?> changes : mPending) {
                mClient.notifySettingsDataChanged(changes);
            }
            mPending.clear();
        }
    }

    public synchronized void disconnect() {
        mClient.disconnect();
    }

    public synchronized void notifySettingsDataChangedWithRetry(List settingData) {
        if (settingData == null || settingData.isEmpty()) {
            return;
        }
        if (!mClient.notifySettingsDataChanged(settingData)) {
            mPending.add(new ArrayList<Object>(settingData));
        }
    }
}
