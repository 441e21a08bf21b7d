/*
 * Relays each actor flow event to a StandardAmazonWebServiceCallback on the owner's mainHandler,
 * making the reporting thread wait until the listener has handled it. Events reported from one
 * thread therefore reach the listener in order, and these methods must not be called from the
 * mainHandler's own thread, where the wait would never end.
 */
package com.amazon.identity.auth.device;

public final class PinFlowCallbackDispatcher implements ActorFlowCallback {

    public final StandardAmazonWebServiceCallback listener;
    public final RequestExecutor owner;

    public PinFlowCallbackDispatcher(final RequestExecutor owner, final StandardAmazonWebServiceCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onStart() {
        HandlerUtils.runOnHandlerAndWait(owner.mainHandler, new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
    }

    @Override
    public void onCancel() {
        HandlerUtils.runOnHandlerAndWait(owner.mainHandler, new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    @Override
    public void onNetworkError() {
        HandlerUtils.runOnHandlerAndWait(owner.mainHandler, new Runnable() {
            @Override
            public void run() {
                listener.onNetworkError();
            }
        });
    }

    @Override
    public void onData(final int resultCode, final byte[] data) {
        // Uses DispatchBytesTask instead of an inline Runnable; that task reads listener from this
        // dispatcher when it runs.
        HandlerUtils.runOnHandlerAndWait(owner.mainHandler,new DispatchBytesTask(this, data, resultCode));
    }

    @Override
    public void onResult(final RequestTracker tracker) {
        HandlerUtils.runOnHandlerAndWait(owner.mainHandler, new Runnable() {
            @Override
            public void run() {
                // The tracker reaches the listener unchanged, after the reporting thread has begun
                // waiting.
                listener.onResult(tracker);
            }
        });
    }
}
