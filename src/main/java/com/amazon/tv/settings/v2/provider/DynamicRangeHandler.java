package com.amazon.tv.settings.v2.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.display_sounds.AmazonHdmiServiceManagerWrapper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingsframework.models.ListWidget;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class to call SettingsCoreService service to do the required action
 */
public final class DynamicRangeHandler {
    public static final String TAG = Utils.getSafeTag("DynamicRangeHandler");

    public final Context mContext;
    @Nullable
    public ServiceConnection mServiceConnection;
    @Nullable
    public ISettingsCoreService mSettingsCoreService;
    public final AmazonHdmiServiceManagerWrapper mHdmiManager;

    public DynamicRangeHandler(@NonNull final Context context) {
        mContext = context;
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                Log.i(TAG, "Connected to service");
                // Stays null until the asynchronous bind completes and again after a disconnect,
                // so callers must check it before use.
                mSettingsCoreService = ISettingsCoreService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                Log.i(TAG, "Disconnected from service");
                mSettingsCoreService = null;
            }
        };
        // BIND_AUTO_CREATE starts the core service if it is not running; the result of the bind is
        // not checked.
        mContext.bindService(Utils.createCoreServiceIntent(), mServiceConnection, Context.BIND_AUTO_CREATE);
        mHdmiManager = AmazonHdmiServiceManagerWrapper.getInstance(mContext);
    }

    /**
     * Values the HDMI property takes, in the order offered, and their labels.
     */
    public static final List<String> VALUES = Arrays.asList("adaptive", "forced", "forcedsdr");
    public static final int[] LABELS = {R.string.dynamic_range_setting_adaptive, R.string.dynamic_range_setting_forced_hdr, R.string.dynamic_range_setting_forced_sdr};

    public String getCurrentDynamicRange() {
        // Unset, the property defaults to always HDR on devices that support it, else adaptive;
        // an unknown value reads as always HDR, as on the display screen.
        String defaultSetting = DeviceInfo.getInstance().deviceSupportsAlwaysHDRSetting() ? "forced" : "adaptive";
        String hdrSetting = SystemPropertyUtil.getProperty("persist.sys.hdmi.hdr.enable", defaultSetting);
        return VALUES.contains(hdrSetting) ? hdrSetting : "forced";
    }

    public ListWidget getDynamicRangeListWidget() {
        List<String> labels = new ArrayList<>();
        for (int label : LABELS) {
            labels.add(mContext.getString(label));
        }
        return PictureSettingsProvider.buildListWidget(mContext,
                PictureSettingsProvider.PictureQualitySettingId.DYNAMIC_RANGE, R.string.dynamic_range_setting_title, VALUES, labels);
    }

    /**
     * Sets the dynamic range through the core service and re-applies the committed resolution so it
     * takes effect. False for an unknown value, while the core service is not bound, or when the
     * HDMI service refuses.
     */
    public boolean applyDynamicRange(String value) {
        if (!VALUES.contains(value)) {
            Log.w(TAG, "Unknown dynamic range: " + value);
            return false;
        }
        if (mSettingsCoreService == null) {
            Log.e(TAG, "Could not set property. Settings not bound to core service");
            return false;
        }
        try {
            mSettingsCoreService.setHdrSetting(value);
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while setting dynamic range", e);
            return false;
        }
        return PictureSettingsProvider.reapplyCommittedResolution(mHdmiManager);
    }

    /**
     * Unbinds from the core service.
     */
    public void cleanUp() {
        if (mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
            mServiceConnection = null;
        }
        mSettingsCoreService = null;
    }
}
