/*
 * Callback interface for a flow's lifecycle: start, raw status and data, final result,
 * cancellation and network error.
 */
package com.amazon.identity.auth.device;

public interface ActorFlowCallback {
    void onStart();

    void onData(int statusCode, byte[] responseData);

    void onResult(RequestTracker resultBundle);

    void onCancel();

    void onNetworkError();
}
