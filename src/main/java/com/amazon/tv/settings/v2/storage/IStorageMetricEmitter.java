package com.amazon.tv.settings.v2.storage;

/**
 * Interface that defines a contract of how to emit information about storage
 */
public interface IStorageMetricEmitter {
    void emitDeviceStorageInfo(DeviceStorageInfo deviceStorageInfo);
    /**
     * Each implementation decides how immediateEmit affects when data is emitted.
     */
    void emitAppStorageInfo(AppStorageInfo appStorageInfo, boolean immediateEmit);
    void shutdown();
}
