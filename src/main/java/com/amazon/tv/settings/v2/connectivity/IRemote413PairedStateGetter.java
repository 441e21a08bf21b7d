/*
 * Callback-based getter: a registered Remote413PairedStateCallback receives a boolean state and a
 * list of Bluetooth address strings in onResult.
 */
package com.amazon.tv.settings.v2.connectivity;

import java.util.List;

public interface IRemote413PairedStateGetter {

    public interface Remote413PairedStateCallback {
        void onResult(boolean remote413PairedState, List<String> bluetoothAddresses);
    }

    void destroy();

    void getRemote413PairedState();

    void registerRemote413ResultCallback(Remote413PairedStateCallback aCallback);

    void unregisterRemote413ResultCallback();
}
