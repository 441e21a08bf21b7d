/*
 * Turns one app's storage snapshot into three Minerva metric events, one each for code, data and
 * cache size, and records them through a single client built in the constructor.
 * emitAppStorageInfo builds each event with its own schema id and metric group string and adds its
 * one size value. It then hands the event to addAppLevelPredefinedKeysAndRecord, which attaches
 * the shared predefined keys and app flags and records it. Each call therefore yields three
 * records that differ only in their size field and identifiers.
 */
package com.amazon.tv.settings.v2.storage;

import android.content.Context;
import android.util.Log;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;
import com.amazon.tv.settings.v2.util.Utils;

public final class MinervaStorageMetricEmitter {
    public static final String TAG = Utils.getSafeTag("MinervaStorageMetricEmitter");
    /**
     * Each size metric pairs a group string with a schema id, and MetricEvent takes the schema id
     * first and the group string second.
     */
    private static final String APP_CODE_SIZE_MINERVA_METRICS = "h1ho/2/01330400";
    private static final String APP_CODESIZE_SCHEMA_ID = "lrc3yhqz";
    private static final String CODE_SIZE = "codeSize";
    private static final String APP_DATA_SIZE_MINERVA_METRICS = "d93i/2/01330400";
    private static final String APP_DATASIZE_SCHEMA_ID = "chuwse7i";
    private static final String DATA_SIZE = "dataSize";
    private static final String APP_CACHE_SIZE_MINERVA_METRICS = "556e/2/01330400";
    private static final String APP_CACHESIZE_SCHEMA_ID = "bh3rx0s7";
    private static final String CACHE_SIZE = "cacheSize";

    /**
     * Dimension keys that all three size events share.
     */
    private static final String IS_BLOCKED_APP = "isBlockedApp";
    private static final String APP_NAME = "appName";
    private static final String IS_3P_APP = "is3pApp";
    private static final String IS_UPDATED_SYSTEM_APP = "isUpdatedSystemApp";
    private static final String IS_LOW_STORAGE_DEVICE = "isLowStorageDevice";

    public final AmazonMinerva mMinervaClient;

    /**
     * One client is built per emitter and reused for every event it records.
     */
    public MinervaStorageMetricEmitter(Context context) {
        mMinervaClient = AmazonMinervaClientBuilder.standard(context).withRegion("us-east-1").build();
    }

    /**
     * Adds the same six predefined keys and five string dimensions to whatever event it is given,
     * then records it, so all three size events carry identical context.
     */
    public final void addAppLevelPredefinedKeysAndRecord(MetricEvent metricEvent, AppStorageInfo
            appStorageInfo, boolean isDeviceLowStorage) {
        metricEvent.addPredefined(Predefined.SOFTWARE_VERSION);
        metricEvent.addPredefined(Predefined.DEVICE_TYPE);
        metricEvent.addPredefined(Predefined.MARKETPLACE_ID);
        metricEvent.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
        metricEvent.addPredefined(Predefined.CUSTOMER_ID);
        metricEvent.addPredefined(Predefined.DEVICE_ID);

        metricEvent.addString(APP_NAME, appStorageInfo.getAppName());
        // Each boolean becomes the string "1" when true and "0" when false.
        metricEvent.addString(IS_BLOCKED_APP, appStorageInfo.isBlockedApp() ? "1" : "0");
        metricEvent.addString(IS_3P_APP, appStorageInfo.is3pApp() ? "1" : "0");
        metricEvent.addString(IS_UPDATED_SYSTEM_APP, appStorageInfo.isUpdatedSystemApp() ? "1" : "0");
        metricEvent.addString(IS_LOW_STORAGE_DEVICE, isDeviceLowStorage ? "1" : "0");

        mMinervaClient.record(metricEvent);
    }

    public final void emitAppStorageInfo(AppStorageInfo appStorageInfo, boolean isDeviceLowStorage) {
        Log.i(TAG, "Recording Storage App Level Minerva Metrics");

        MetricEvent codeSize = new MetricEvent(APP_CODESIZE_SCHEMA_ID, APP_CODE_SIZE_MINERVA_METRICS);
        // The size is added as the double from the snapshot, with no unit conversion here.
        codeSize.addDouble(CODE_SIZE, appStorageInfo.getCodeSize());
        addAppLevelPredefinedKeysAndRecord(codeSize, appStorageInfo, isDeviceLowStorage);

        MetricEvent dataSize = new MetricEvent(APP_DATASIZE_SCHEMA_ID, APP_DATA_SIZE_MINERVA_METRICS);
        dataSize.addDouble(DATA_SIZE, appStorageInfo.getDataSize());
        addAppLevelPredefinedKeysAndRecord(dataSize, appStorageInfo, isDeviceLowStorage);

        MetricEvent cacheSize = new MetricEvent(APP_CACHESIZE_SCHEMA_ID, APP_CACHE_SIZE_MINERVA_METRICS);
        cacheSize.addDouble(CACHE_SIZE, appStorageInfo.getCacheSize());
        addAppLevelPredefinedKeysAndRecord(cacheSize, appStorageInfo, isDeviceLowStorage);
    }
}
