// Stand-in for com.amazon.tv.sol.connector.SOLConnector (the live TV settings (SOL) connector, absent here):
// registers the settings a client wants, then hands out their live items.
package com.amazon.tv.sol.connector;

import java.util.List;

public interface SOLConnector {
    enum Status {
        NONE,
        IN_PROGRESS,
        COMPLETED,
        FAILED
    }

    /** Told when init has finished. */
    interface InitCallback {
        void onCompleted(Status status);
    }

    /** Registers the settings; the callback hears the outcome. False when init could not start. */
    boolean init(List<? extends SettingDef> defs, InitCallback callback);

    /** The live item of a registered setting; null for one that is not registered. */
    <T> SettingItem<T> getSetting(SettingDef<T> def);
}
