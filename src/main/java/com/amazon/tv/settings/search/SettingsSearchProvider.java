/*
 * Base bound service that serves a subclass's settings search tree over Binder. onCreate builds
 * the stub, onBind returns it, and each remote call delegates to the abstract
 * getSettingsSearchTree.
 */
package com.amazon.tv.settings.search;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SettingsSearchProvider extends Service {

    private static final String TAG = "SettingsSearchProvider";
    /**
     * Null until onCreate runs, so onBind relies on the service having been created first.
     */
    public ISettingsSearchProvider.Stub binder;

    public abstract ArrayList<SearchHint> getSettingsSearchTree();

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        binder = new ISettingsSearchProvider.Stub() {
            @Override
            public List<SearchHint> getSettingsSearchTree() throws RemoteException {
                // Any exception from the subclass is logged and replaced by an empty list, so the
                // remote caller never sees the failure.
                try {
                    return SettingsSearchProvider.this.getSettingsSearchTree();
                } catch (final Exception exception) {
                    Log.e(TAG, "Error occurred when retrieving search hints. ", exception);
                    return Collections.emptyList();
                }
            }
        };

        Log.d(TAG, "Created Settings Search Provider");
    }

}
