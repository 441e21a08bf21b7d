/*
 * Turns web-service request events into calls on a RequestListener, routing response data through
 * a ResponseReader. That reader is the given FieldAttributes, or a ChainedSubscriber wrapping it
 * when requested. onData copies up to 1024 characters of the body into mResponseBuffer and
 * forwards each chunk. onCancel ends reading and then calls stop(), defers with clear() while a
 * chained owner is not done, or hands the result to accept().
 */
package com.amazon.identity.auth.device;

import com.google.gson.FieldAttributes;

import java.lang.reflect.InvocationTargetException;

public final class StandardAmazonWebServiceCallback implements ActorFlowCallback
{
    public final RequestListener mRequestListener;
    public final StringBuilder mResponseBuffer;
    public ResponseReader mResponseReader;
    public ChainedSubscriber mChainedSubscriber;

    public StandardAmazonWebServiceCallback(FieldAttributes fieldAttributes, RequestListener requestListener, boolean useChainedSubscriber) {
        this.mRequestListener = requestListener;
        // When useChainedSubscriber is true, this reader is replaced just below by the subscriber
        // that wraps it.
        this.mResponseReader = fieldAttributes;
        this.mResponseBuffer = new StringBuilder();
        if (useChainedSubscriber) {
            this.mChainedSubscriber = new ChainedSubscriber(fieldAttributes);
            this.mResponseReader = this.mChainedSubscriber;
        }
    }

    @Override
    public final void onResult(RequestTracker requestTracker) {
        this.mResponseReader.readResult(requestTracker);
    }

    @Override
    public final void onCancel() {
        this.mResponseReader.begin();
        int state = this.mResponseReader.getState();
        boolean hasError = true;
        // Only state 1 goes on to read a result; any other state ends in stop().
        if (state != 1) {
            this.mResponseBuffer.getClass();
            Logger.trace("StandardAmazonWebServiceCallback");
            this.mResponseReader.getState();
            this.mRequestListener.stop();
        } else {
            ChainedSubscriber chainedSubscriber = this.mChainedSubscriber;
            // While the chained owner is not done, the listener is cleared and no result is
            // delivered on this call.
            if (chainedSubscriber != null && !chainedSubscriber.mOwner.done) {
                this.mRequestListener.clear();
                return;
            }
            Object obj = this.mResponseReader.result();
            // A result counts as an error unless its getError() accessor is missing or returns null.
            if (obj != null) {
                try {
                    // Reflection lets any result type with a getError() method be checked;
                    // hasError only adds a trace, and the result goes to accept() either way.
                    if (obj.getClass().getMethod("getError").invoke(obj) == null) {
                        hasError = false;
                    }
                } catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                    hasError = false;
                }
            }
            if (hasError) {
                this.mResponseBuffer.getClass();
                Logger.trace("StandardAmazonWebServiceCallback");
            }
            this.mRequestListener.accept(obj);
        }
    }

    @Override
    public final void onNetworkError() {
        this.mRequestListener.start();
    }

    @Override
    public final void onData(int i, byte[] bArr) {
        ResponseReader responseReader = this.mResponseReader;
        if (responseReader.isReading()) {
            StringBuilder sb = this.mResponseBuffer;
            // Buffer at most the first 1024 characters of the response.
            if (sb.length() < 1024) {
                int length = i;
                // Worked example: with 1000 characters buffered and i = 100, length becomes 24 and
                // the buffer reaches 1024; later chunks skip the buffer.
                if (sb.length() + i > 1024) {
                    length = 1024 - sb.length();
                }
                sb.append(new String(bArr, 0, length));
            }
            // The reader always gets the whole chunk, even when the buffered copy was cut short.
            responseReader.forwardData(i, bArr);
            return;
        }
    }

    @Override
    public final void onStart() {
        this.mRequestListener.clear();
    }
}
