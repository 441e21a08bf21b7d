// Stand-in for com.fireos.sdk.ftve.settings.provider.SettingsProvider (the platform settings framework SDK,
// absent here): a settings provider is a bound service; the framework app binds it and calls the three
// requests below through the binder it gets back.
package com.fireos.sdk.ftve.settings.provider;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import com.fireos.sdk.ftve.settings.GetSettingDataInput;
import com.fireos.sdk.ftve.settings.GetSettingDataOutput;
import com.fireos.sdk.ftve.settings.SetSettingDataInput;
import com.fireos.sdk.ftve.settings.SetSettingDataOutput;

public abstract class SettingsProvider extends Service {
    /** Permission the framework holds to bind providers. */
    public static final String PERMISSION_USE_SDK = "com.fireos.sdk.ftve.USE_SDK";

    public abstract RequestSettingsTreeOutput requestSettingsTree(RequestSettingsTreeInput input);

    public abstract GetSettingDataOutput getSettingData(GetSettingDataInput input);

    public abstract SetSettingDataOutput setSettingData(SetSettingDataInput input);

    /** What the framework gets from binding: the provider's three requests. */
    public class ProviderBinder extends Binder {
        public RequestSettingsTreeOutput requestSettingsTree(RequestSettingsTreeInput input) {
            return SettingsProvider.this.requestSettingsTree(input);
        }

        public GetSettingDataOutput getSettingData(GetSettingDataInput input) {
            return SettingsProvider.this.getSettingData(input);
        }

        public SetSettingDataOutput setSettingData(SetSettingDataInput input) {
            return SettingsProvider.this.setSettingData(input);
        }
    }

    private final ProviderBinder mBinder = new ProviderBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
