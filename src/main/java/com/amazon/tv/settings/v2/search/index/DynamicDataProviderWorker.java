/*
 * Fetches search hints from another app by binding to a service named in the work input, calling
 * its search-provider interface, and reporting the hints with a result status. prepareDataForWork
 * packs the package and service class into Data, and doWork reads them back through
 * parseDataForWork before binding. doWork only waits, up to a fixed timeout, for the connection
 * callback. On success, the fetch, unbind and report happen later on the executor through
 * getIndexDataAndUnbind. On a bind failure, doWork itself unbinds and reports an empty list. The
 * package and class fields are written on the worker's thread and read on the executor thread.
 */
package com.amazon.tv.settings.v2.search.index;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.amazon.tv.settings.search.ISettingsSearchProvider;
import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SourceType;
import com.amazon.tv.settings.v2.search.models.SearchPackageIndex$DataProviderServicePackageInfo;
import com.amazon.tv.settings.v2.search.models.SearchPackageIndex$SearchIndexPackageInfo;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Worker to bind to a dynamic data provider service in the target app to fetch search hints
 * info from the target app at runtime.
 */
public class DynamicDataProviderWorker extends DataProviderWorker {

    private static final String TAG = Utils.getSafeTag(DynamicDataProviderWorker.class.getSimpleName());

    /**
     * Seconds doWork blocks on bindLatch; if this elapses without onServiceConnected, the run is
     * reported as RETRY rather than ERROR.
     */
    private static final int MAX_BIND_TIMEOUT_IN_SECS = 30;

    /**
     * Has a count of one, so it opens on the first onServiceConnected and a worker instance waits
     * for a single connection.
     */
    private final CountDownLatch bindLatch = new CountDownLatch(1);

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "Connected to the service: " + className);
            // Released before the fetch is queued, so doWork can return while the remote call is
            // still pending; the binder call itself runs on the executor, not on the thread
            // delivering this callback.
            bindLatch.countDown();
            mExecutorService.submit(() -> {
                getIndexDataAndUnbind(service);
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Nothing is reported here; results come only from doWork's error path or from
            // getIndexDataAndUnbind.
            Log.i(TAG, "Disconnected from the service: " + className);
        }
    };

    // package and class name of the target data provider service to bind to
    private String mPackageName;
    private String mClassName;

    public DynamicDataProviderWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Any exception from unbindService, such as IllegalArgumentException for a connection that is
     * not currently bound, is logged and swallowed so callers always go on to report a result.
     */
    private void unbindFromDataProviderService() {
        try {
            if (mConnection != null) {
                mContext.unbindService(mConnection);
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception during service unbinding.", e);
        }
    }

    @Override
    public void doWork() {
        boolean retry = false;
        boolean error = false;
        try {
            parseDataForWork();

            ComponentName componentName = new ComponentName(mPackageName, mClassName);

            Log.i(TAG, "Attempting data bind with: " + componentName);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(mPackageName, mClassName));

            // A false return is reported as ERROR without retry.
            if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
                error = true;
                Log.e(TAG, "Failed to bind to service: " + componentName);
            } else if (!bindLatch.await(MAX_BIND_TIMEOUT_IN_SECS, TimeUnit.SECONDS)) {
                error = true;
                retry = true;
                Log.e(TAG, "Service bind timeout: " + componentName);
            }
        } catch (SecurityException e) {
            error = true;
            Log.e(TAG, "Security exception when binding to service", e);
        } catch (Exception e) {
            error = true;
            Log.e(TAG, "Exception when binding to service", e);
        }

        // On success nothing is reported here; reporting is left to getIndexDataAndUnbind once the
        // remote call finishes.
        if (error) {
            unbindFromDataProviderService();
            WorkDetails workResult = new WorkDetails(mPackageName, mClassName,
                    SourceType.DYNAMIC_DATA_PROVIDER,
                    retry ? ResultStatus.RETRY : ResultStatus.ERROR);
            onDataFetchComplete(new ArrayList<>(), workResult);
        }
    }

    private static final String KEY_DATA_PROVIDER_SERVICE_CLASS_NAME =
            "data_provider_service_class_name";

    /**
     * Throws ClassCastException unless packageInfo is a DataProviderServicePackageInfo; the keys
     * written here must match the ones parseDataForWork reads.
     */
    public static Data prepareDataForWork(SearchPackageIndex$SearchIndexPackageInfo packageInfo) {
        SearchPackageIndex$DataProviderServicePackageInfo dynamicPackageInfo =
                (SearchPackageIndex$DataProviderServicePackageInfo) packageInfo;
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putString("package_name", packageInfo.getPackageName());
        dataBuilder.putString(KEY_DATA_PROVIDER_SERVICE_CLASS_NAME,
                dynamicPackageInfo.getDataProviderServiceClassName());
        return dataBuilder.build();
    }

    /**
     * Gets search hints info from the bound provider service, unbinds the service and reports
     * the result.
     */
    public void getIndexDataAndUnbind(IBinder service) {
        List<SearchHint> searchHints = new ArrayList<>();
        // Wraps the raw binder as the provider interface; the call below is a synchronous call
        // into the other app's process.
        ISettingsSearchProvider searchProvider = ISettingsSearchProvider.Stub.asInterface(service);
        WorkDetails workResult = null;
        try {
            // Assigned only if the remote call returns, so on any exception searchHints stays the
            // empty list and that empty list is reported with ERROR.
            searchHints = searchProvider.getSettingsSearchTree();
            Log.d(TAG, "Search Hints: " + searchHints);
            workResult = new WorkDetails(mPackageName, mClassName,
                    SourceType.DYNAMIC_DATA_PROVIDER, ResultStatus.SUCCESSFUL);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException while getting hints from bound service: " + e.getMessage());
            workResult = new WorkDetails(mPackageName, mClassName,
                    SourceType.DYNAMIC_DATA_PROVIDER, ResultStatus.ERROR);
        } catch (Exception e) {
            Log.e(TAG, "Exception while getting hints from bound service: " + e.getMessage(), e);
            workResult = new WorkDetails(mPackageName, mClassName,
                    SourceType.DYNAMIC_DATA_PROVIDER, ResultStatus.ERROR);
        } finally {
            // unbind the service as soon as possible after getting the required info
            unbindFromDataProviderService();
            // Null here only when a Throwable that is not an Exception escapes the try, so even
            // then ERROR is reported before it propagates.
            if (workResult == null) {
                workResult = new WorkDetails(mPackageName, mClassName,
                        SourceType.DYNAMIC_DATA_PROVIDER, ResultStatus.ERROR);
            }
            // report the result
            onDataFetchComplete(searchHints, workResult);
        }
    }

    public void parseDataForWork() {
        // A missing key makes getString return null, leaving the field null for the bind in
        // doWork.
        mPackageName = mWorkData.getString("package_name");
        mClassName = mWorkData.getString(KEY_DATA_PROVIDER_SERVICE_CLASS_NAME);
    }
}
