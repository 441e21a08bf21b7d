package com.amazon.logica.ion;

import com.amazon.tv.sysappsinternal.storage.ExternalStorage;
import com.amazon.tv.sysappsinternal.StorageVolumeSettings;

import java.util.function.Function;

// Shared synthetic function; classId selects which target is applied.
public final class ExternalAppStorageEnabledFunction implements Function {
    public final int classId;
    public final Object extraCapturedInfo;

    public ExternalAppStorageEnabledFunction(Object captured, int classId) {
        this.classId = classId;
        this.extraCapturedInfo = captured;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.classId) {
            case 1:
                // Whether apps may be stored on the external storage, per the captured settings.
                return ((StorageVolumeSettings) this.extraCapturedInfo).isExternalAppStorageEnabled((ExternalStorage) obj);
            default:
                throw new IllegalArgumentException("no function " + this.classId);
        }
    }
}
