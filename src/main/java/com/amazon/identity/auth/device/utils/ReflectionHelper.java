package com.amazon.identity.auth.device.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls platform methods that are not part of the public API.
 */
public final class ReflectionHelper {
    /** The method does not exist or could not be called. */
    public static final class CannotCallMethodException extends Exception {
        public CannotCallMethodException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public Object invokeStaticMethod(String methodName, String className, Class<?>[] parameterTypes, Object[] args)
            throws CannotCallMethodException {
        try {
            Method method = Class.forName(className).getMethod(methodName, parameterTypes);
            return method.invoke(null, args);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new CannotCallMethodException(className + "." + methodName, e);
        }
    }
}
