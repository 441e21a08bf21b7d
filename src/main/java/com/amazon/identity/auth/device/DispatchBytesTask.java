/*
 * Carries a result code and byte payload so the dispatcher can post them to its listener as a
 * single Runnable.
 */
package com.amazon.identity.auth.device;

// Forwards received data to the dispatcher's listener
public final class DispatchBytesTask implements Runnable {

    public final byte[] data;
    public final int resultCode;
    public final PinFlowCallbackDispatcher outer;


    public DispatchBytesTask(final PinFlowCallbackDispatcher outer, final byte[] data, final int resultCode) {
        this.outer = outer;
        this.data = data;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        // Argument order is swapped here: resultCode first, then data.
        outer.listener.onData(resultCode, data);
    }
}
