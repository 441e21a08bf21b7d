package com.amazon.tv.network;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base for the connectivity monitors picked by NetworkManagerFactory; subclasses supply how
 * reachability is tracked and reported.
 */
public abstract class NetworkManager {

    public static enum NetworkDownDialogBehavior {
        SHOW_ALWAYS, SUPPRESS, CHECK_IMMEDIATE
    }

    /**
     * Callback interface for querying the current internet connection state.
     * Callers must call {@link NetworkManager#cancelGetCurrentInternetConnectivity(CurrentInternetStateQueryCallback)}
     * as needed to minimize the number of callers in the list.
     */
    public interface CurrentInternetStateQueryCallback {
        /**
         * Method called with the result of the query.
         * @param isUp true if there is internet up, otherwise false
         */
        void onResult(boolean isUp);
    }

    public interface InternetAvailabilityListener {
        public void onInternetDown();

        public void onInternetUp();
    }

    /**
     * Copy-on-write lists let listeners and callbacks be added or removed while another thread
     * iterates them, at the price of copying on every change.
     */
    public final CopyOnWriteArrayList<InternetAvailabilityListener> mInternetAvailabilityListenerList =
            new CopyOnWriteArrayList<>();

    /**
     * Pending one-shot connectivity queries; entries stay until cancelled, so callers should
     * cancel to keep this list short.
     */
    public final CopyOnWriteArrayList<CurrentInternetStateQueryCallback> mCurrentInternetStateQueryCallbackList =
            new CopyOnWriteArrayList<>();

    public NetworkManager() {
    }

    public abstract void registerInternetAvailabilityListener(InternetAvailabilityListener listener);

    public abstract void unregisterInternetAvailabilityListener(InternetAvailabilityListener listener);

    public abstract boolean isInternetLastKnownUp();

    /**
     * The behavior decides whether a network-down dialog may be shown as a result of this check.
     */
    public abstract void checkConnectivity(NetworkDownDialogBehavior behavior);

    public abstract void getCurrentInternetConnectivity(
            CurrentInternetStateQueryCallback callback);

    public abstract void cancelGetCurrentInternetConnectivity(
            CurrentInternetStateQueryCallback callback);
}
