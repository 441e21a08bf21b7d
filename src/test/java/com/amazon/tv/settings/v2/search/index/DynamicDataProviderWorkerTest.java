/*
 * Runs the indexing worker for a dynamic data provider end to end, against the app's own network
 * hint provider. The test creates the provider service, registers its binder with the shadow
 * application so a bind to that component connects, names the provider in a package-info object
 * and starts the worker with the input data built from it. It then pumps the main looper until the
 * worker's future is done and searches the index off the main thread for the stored hints.
 */
package com.amazon.tv.settings.v2.search.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.amazon.tv.settings.v2.database.searchtable.SearchHintEntity;
import com.amazon.tv.settings.v2.search.SettingsSearchHintManager;
import com.amazon.tv.settings.v2.search.models.SearchPackageIndex$DataProviderServicePackageInfo;
import com.amazon.tv.settings.v2.search.providers.SettingsNetworkSearchHintProvider;
import com.google.common.util.concurrent.ListenableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/** Search indexing: the worker binds a hint provider service, reads its tree and stores it in the index. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDataProviderWorkerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void networkProvidersHintsLandInTheIndexUnderItsSupplier() throws Exception {
        ComponentName provider = new ComponentName(mApp, SettingsNetworkSearchHintProvider.class);
        Intent bind = new Intent().setComponent(provider);
        // This binder is what the worker's bind call will receive once it is registered for the
        // same intent below.
        IBinder binder = Robolectric.buildService(SettingsNetworkSearchHintProvider.class, bind).create().get().onBind(bind);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind, provider, binder);
        // The package and service class name are the fields the worker gets from this object,
        // through prepareDataForWork, to find the provider.
        SearchPackageIndex$DataProviderServicePackageInfo info = new SearchPackageIndex$DataProviderServicePackageInfo();
        info.setPackageName(mApp.getPackageName());
        info.setDataProviderServiceClassName(provider.getClassName());

        // The worker is started directly rather than through WorkManager, so its parameters are
        // built by hand in params.
        ListenableFuture<ListenableWorker.Result> result =
                new DynamicDataProviderWorker(mApp, params(DynamicDataProviderWorker.prepareDataForWork(info))).startWork();
        // The service connection is answered on the main thread, as on a device.
        for (int i = 0; i < 200 && !result.isDone(); i++) {
            // Up to 200 rounds of 10 ms, about 2 s: each idle runs callbacks queued on the main
            // thread, and the sleep gives background work time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(ListenableWorker.Result.success(), result.get());
        // The search runs on its own executor so the database is not used from the test's main
        // thread.
        List<SearchHintEntity> found = Executors.newSingleThreadExecutor()
                .submit(() -> new SettingsSearchHintManager().searchPattern("network")).get();
        List<String> ids = found.stream().map(SearchHintEntity::getSearchHintId).collect(Collectors.toList());
        assertTrue(ids.toString(), ids.contains("network_card"));
        // The supplier is the package and the service class joined by a slash, checked on the
        // first hit.
        assertEquals(mApp.getPackageName() + "/" + provider.getClassName(), found.get(0).getSupplier());
    }

    /**
     * Fills each constructor parameter by its type: a new UUID for the id, the input data, 0 for
     * ints, an empty list for collections, new RuntimeExtras, and null for anything else such as
     * executors or factories.
     */
    private static WorkerParameters params(Data data) throws Exception {
        // getConstructors returns constructors in no set order, so this relies on the class having
        // a single public one.
        Constructor<?> ctor = WorkerParameters.class.getConstructors()[0];
        Class<?>[] types = ctor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == UUID.class ? UUID.randomUUID() : types[i] == Data.class ? data
                    : types[i] == int.class ? 0 : types[i] == java.util.Collection.class ? Collections.emptyList()
                    : types[i] == WorkerParameters.RuntimeExtras.class ? new WorkerParameters.RuntimeExtras() : null;
        }
        return (WorkerParameters) ctor.newInstance(args);
    }
}
