/*
 * Declares an operation run against a service object S that yields R, plus a Result holder for the
 * exception given to it.
 */
package com.amazon.firecard.utility.service;

import android.os.RemoteException;

public interface ServiceCall<R, S> {
    final class Result<R> {
        public final Exception error;
        public final R value = null;

        Result(Exception exc) {
            this.error = exc;
        }
    }

    R execute(S s) throws RemoteException;
}
