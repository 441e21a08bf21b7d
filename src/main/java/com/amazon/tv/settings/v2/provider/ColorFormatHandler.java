package com.amazon.tv.settings.v2.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
public final class ColorFormatHandler {
    public static final String TAG = Utils.getSafeTag("ColorFormatHandler");

    public final Context mContext;
    @Nullable
    public ServiceConnection mServiceConnection;
    @Nullable
    public ISettingsCoreService mSettingsCoreService;
    public final AmazonHdmiServiceManagerWrapper mHdmiManager;

    public ColorFormatHandler(@NonNull final Context context) {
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
    public static final List<String> VALUES = Arrays.asList("auto", "rgb", "ycbcr");
    public static final int[] LABELS = {R.string.color_format_auto, R.string.color_format_rgb, R.string.color_format_ycbcr};

    public String getCurrentColorFormat() {
        String format = SystemPropertyUtil.getProperty("persist.sys.open.pixfmt", "auto");
        // An unknown pixel format reads as auto, as on the display screen.
        return VALUES.contains(format) ? format : "auto";
    }

    public ListWidget getColorFormatListWidget() {
        List<String> labels = new ArrayList<>();
        for (int label : LABELS) {
            labels.add(mContext.getString(label));
        }
        return PictureSettingsProvider.buildListWidget(mContext,
                PictureSettingsProvider.PictureQualitySettingId.COLOR_FORMAT, R.string.color_format_title, VALUES, labels);
    }

    /**
     * Sets the color format through the core service and re-applies the committed resolution so it
     * takes effect. False for an unknown value, while the core service is not bound, or when the
     * HDMI service refuses.
     */
    public boolean applyColorFormat(String value) {
        if (!VALUES.contains(value)) {
            Log.w(TAG, "Unknown color format: " + value);
            return false;
        }
        if (mSettingsCoreService == null) {
            Log.e(TAG, "Could not set property. Settings not bound to core service");
            return false;
        }
        try {
            mSettingsCoreService.setColorFormat(value);
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while setting color format", e);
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
