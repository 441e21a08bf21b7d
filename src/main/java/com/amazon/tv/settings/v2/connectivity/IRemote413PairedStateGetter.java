package com.amazon.tv.settings.v2.connectivity;

import com.amazon.tv.settings.v2.tv.Remote413PairedStatusWorker$1;

/**
 * Queries the paired state of remote 413 and reports it through a registered callback.
 */
public interface IRemote413PairedStateGetter {

    public interface Remote413PairedStateCallback {
    }

    void destroy();

    void getRemote413PairedState();

    void registerRemote413ResultCallback(Remote413PairedStatusWorker$1 aCallback);

    void unregisterRemote413ResultCallback();
}
