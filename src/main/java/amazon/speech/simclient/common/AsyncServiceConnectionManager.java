/*
 * Binds and unbinds an Android service off the main thread and reports bind results to callbacks
 * on the main thread. performBind and performUnbind each queue a task on one executor that every
 * instance shares, so binds and unbinds run one at a time in the order they were submitted, and
 * each task then posts a notification to the main looper. Before binding, an intent with no
 * component is resolved to a single service, filtered first by permission and then by system-app
 * status. The volatile mBound flag carries the bind result to a later unbind task, and notifyBind
 * updates inherited connection state under the instance lock.
 */
package amazon.speech.simclient.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Concrete implementation of {@link ServiceConnectionManager} to bind and unbind with
 * service asynchronously.
 * Binding and unbinding run on a single background thread; the bind/unbind callbacks
 * are posted to the main thread.
 */
public final class AsyncServiceConnectionManager extends ServiceConnectionManager {

    /**
     * The executor is static, so its queue is shared by all managers: a bind queued before an
     * unbind always finishes first, whichever instance queued them.
     */
    public static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();

    public final HandlerWrapper mHandler;
    public final Executor mExecutor;

    /**
     * Set only inside executor tasks; volatile keeps the latest value visible across threads.
     */
    public volatile boolean mBound;

    public AsyncServiceConnectionManager() {
        super();

        this.mBound = false;

        this.mExecutor = SINGLE_THREAD_EXECUTOR;
        this.mHandler = new HandlerWrapper(new Handler(Looper.getMainLooper()));
    }

    @Override
    public final void performBind(final Context context, final ServiceConnection serviceConnection, final Intent bindIntent,
                                  final String permission) {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                mBound = bindService(context, serviceConnection, bindIntent, permission);
                // callback
                final boolean success = mBound;
                mHandler.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyBind(success);
                    }
                });
            }
        };
        mExecutor.execute(command);
    }

    @Override
    public final void performUnbind(final Context context, final ServiceConnection serviceConnection) {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                // Skips unbindService when the last bind failed or no bind ran, but the unbind
                // notification is still posted.
                if (mBound) {
                    unbindService(context, serviceConnection);
                    mBound = false;
                }

                mHandler.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyUnbind();
                    }

                });
            }
        };
        mExecutor.execute(command);
    }

    /**
     * Resolves the intent to an explicit component when needed and binds to it.
     */
    private static boolean bindService(Context context, ServiceConnection serviceConnection, Intent bindIntent,
                                       String permission) {
        // Only intents with no component are resolved; if the context has no PackageManager, the
        // implicit intent goes straight to bindService.
        if (bindIntent.getComponent() == null && context.getPackageManager() != null) {
            ResolveInfo info = resolveService(context.getPackageManager(), bindIntent, permission);
            if (info == null) {
                Log.e("ServiceConnectionManager", "No Service available on device to bind for intent " + bindIntent);
                return false;
            }
            ServiceInfo serviceInfo = info.serviceInfo;
            // Setting the component changes the caller's intent, so a later bind with the same
            // intent skips resolution.
            bindIntent.setComponent(new ComponentName(serviceInfo.packageName, serviceInfo.name));
        }
        try {
            return context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            Log.e("ServiceConnectionManager", "Exception binding service", e);
            return false;
        }
    }

    /**
     * Picks the service for the intent, preferring services that support the permission
     * and, among several candidates, system apps.
     */
    private static ResolveInfo resolveService(PackageManager packageManager, Intent intent, String permission) {
        List<ResolveInfo> services = packageManager == null ? null : packageManager.queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return null;
        }
        int size = services.size();
        if (permission != null) {
            // drop services that neither enforce nor hold the permission
            for (int i = size - 1; i >= 0; i--) {
                ServiceInfo serviceInfo = services.get(i).serviceInfo;
                String packageName = serviceInfo.packageName;
                // A service stays if it declares exactly this permission or its package holds it;
                // for example, if one of three candidates does neither, two remain.
                if (!permission.equals(serviceInfo.permission)
                        && packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                    Log.w("ServiceResolver",
                            String.format("Package (%s) has NOT declared support for (%s)", packageName, permission));
                    services.remove(i);
                }
            }
            size = services.size();
        }
        // The system-app filter runs only when two or more candidates remain, so a lone non-system
        // service survives; this filter can also remove every candidate, which yields null.
        if (size > 1) {
            // keep only system apps when several candidates remain
            for (int i = size - 1; i >= 0; i--) {
                ResolveInfo candidate = services.get(i);
                try {
                    int flags = packageManager.getApplicationInfo(candidate.serviceInfo.packageName, 0).flags;
                    if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0
                            && (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                        services.remove(i);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that cannot be looked up is dropped like a non-system one.
                    services.remove(i);
                }
            }
        }
        // When several system services remain, this is logged and the first one in query order is
        // returned.
        if (services.size() > 1) {
            Log.wtf("ServiceResolver", "More than one permission-enforced system service can handle intent " + intent
                    + " and permission " + permission);
        }
        return services.isEmpty() ? null : services.get(0);
    }

    private static void unbindService(Context context, ServiceConnection serviceConnection) {
        try {
            context.unbindService(serviceConnection);
        } catch (Throwable e) {
            Log.e("ServiceConnectionManager", "Exception unbinding service", e);
        }
    }

    private void notifyBind(boolean success) {
        synchronized (this) {
            mBoundSuccessfully = success;
            // On failure the context, connection and intent are cleared, so the inherited state no
            // longer describes a binding.
            if (!success) {
                mContext = null;
                mServiceConnection = null;
                mBindIntent = null;
                mBoundSuccessfully = false;
                mConnected = false;
            }
            // Callbacks run from last to first while the instance lock is held.
            for (int i = mCallbacks.size() - 1; i >= 0; i--) {
                mCallbacks.get(i).onBind(success);
            }
        }
    }

    private void notifyUnbind() {
        synchronized (this) {
            // callbacks get no unbind notification; each entry is only null-checked
            for (int i = mCallbacks.size() - 1; i >= 0; i--) {
                mCallbacks.get(i).getClass();
            }
        }
    }
}
