package com.amazon.neo.service.api;

import android.annotation.SuppressLint;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility class to invoke {@code com.android.internal.os.BinderInternal} APIs.
 */
public class BinderInternal {

    private static final String TAG = "BinderInternal";

    /**
     * Calls the android internal API {@code com.android.internal.os.BinderInternal.getContextObject}
     * using reflection in order to get a global-scoped {@link IBinder} object for the system server.
     */
    @SuppressLint("PrivateApi")
    public IBinder getGlobalContextObject() {
        IBinder contextObject = null;
        try {
            // Reflection is needed because the class is internal to the platform; any failure is
            // logged and turns into a null return, never an exception.
            final Class<?> binderInternalClass = Class
                .forName("com.android.internal.os.BinderInternal");
            final Method getContextObject = binderInternalClass.getMethod("getContextObject");
            // getContextObject is static, so the receiver passed to invoke is ignored.
            contextObject = (IBinder)getContextObject.invoke(binderInternalClass);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, "BinderInternal call failed!", e);
        }
        return contextObject;
    }

}
