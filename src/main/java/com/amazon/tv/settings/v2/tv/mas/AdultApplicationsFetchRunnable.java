/*
 * Runnable that starts the wrapped AsyncTask with no parameters, so the start can be posted
 * elsewhere. Running it twice with the same task throws IllegalStateException, because an
 * AsyncTask executes only once.
 */
package com.amazon.tv.settings.v2.tv.mas;

import android.os.AsyncTask;

public final class AdultApplicationsFetchRunnable implements Runnable {
    final AsyncTask adultApplicationsAsyncFetcher;
    final MasAdultApplicationFetcher outer;

    public AdultApplicationsFetchRunnable(MasAdultApplicationFetcher masAdultApplicationFetcher, AsyncTask asyncTask) {
        this.outer = masAdultApplicationFetcher;
        this.adultApplicationsAsyncFetcher = asyncTask;
    }

    @Override
    public final void run() {
        this.adultApplicationsAsyncFetcher.execute(new Void[0]);
    }
}
