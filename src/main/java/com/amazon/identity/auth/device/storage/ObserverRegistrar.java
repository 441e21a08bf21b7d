/*
 * Registers, on a background or handler thread, a content observer for the data provider's root
 * URI so that any change there clears the cache of the shared DataProviderStorage. The
 * registration goes through reflection to the four-argument registerContentObserver overload of
 * ContentResolver. The storage's started flag is set only after that call succeeds; any failure is
 * logged and leaves the flag untouched.
 */
package com.amazon.identity.auth.device.storage;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.amazon.identity.auth.device.Logger;

import java.lang.reflect.Method;

public final class ObserverRegistrar implements Runnable {
    public final DataProviderStorage storage;

    public ObserverRegistrar(final DataProviderStorage storage) {
        this.storage = storage;
    }

    @Override
    public final void run() {
        try {
            // Looked up by exact parameter types, so if this overload is absent the lookup throws
            // and the catch block only logs it.
            final Method method = ContentResolver.class.getDeclaredMethod(
                    "registerContentObserver",
                    new Class[] { Uri.class, Boolean.TYPE, ContentObserver.class, Integer.TYPE });
            final ContentObserver observer = (ContentObserver) new ContentObserver(
                    new Handler()) {
                @Override
                public final void onChange(final boolean selfChange) {
                    super.onChange(selfChange);
                    Logger.debug(
                            "IMPDataProviderDataStorage",
                            "ContentObserver of IMPDataProvider is getting called");
                    // Any notification, including the observer's own changes, drops the whole
                    // cache so later reads go back to the provider.
                    ObserverRegistrar.this.storage.clearCache();
                }
            };
            // Passing true asks for notifications for descendant URIs under ROOT_URI as well, not
            // only the root itself.
            method.invoke((Object) this.storage.appContext.getContentResolver(),
                    (Object) DataProviderStorage.ROOT_URI, true, (Object) observer, 0);
            this.storage.started = true;
            Logger.debug("IMPDataProviderDataStorage",
                    "ImpDataProvider ContentObserver registered");
        } catch (Exception e) {
            Logger.error(
                    "IMPDataProviderDataStorage",
                    "Exception when registering ContentObserver for ImpDataProvider:"
                            + e.getMessage(), e);
        }
    }
}
