// Stand-in for com.amazon.tv.sysappsinternal.DataAlertSettings (platform sysapps library, absent here):
// the data alert settings holder the app creates when its data monitoring screen opens.
package com.amazon.tv.sysappsinternal;

import android.content.Context;

public class DataAlertSettings {
    private final Context mContext;

    public DataAlertSettings(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
