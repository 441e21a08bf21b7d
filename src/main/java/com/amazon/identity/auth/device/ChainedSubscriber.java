/*
 * Feeds one response to two readers at once: an optional delegate ResponseReader and a private
 * Buffer2 made here. Each call goes to both, skipping the delegate when it is null. The combined
 * status is the delegate's unless that status is 1; then the buffer's status answers.
 */
package com.amazon.identity.auth.device;

public final class ChainedSubscriber implements ResponseReader {
    public final Buffer2 buffer;
    public final ResponseReader delegate;

    public ChainedSubscriber(ResponseReader responseReader) {
        this.delegate = responseReader;
        this.buffer = new Buffer2<>();
    }

    @Override // com.amazon.identity.auth.device.ResponseReader
    public final void forwardRequest(RequestTracker requestTracker) {
        ResponseReader responseReader = this.delegate;
        if (responseReader != null) {
            responseReader.forwardRequest(requestTracker);
        }
        this.buffer.forwardRequest(requestTracker);
    }

    @Override // com.amazon.identity.auth.device.ResponseReader
    public final int writeData(int i, byte[] data) {
        ResponseReader responseReader = this.delegate;
        if (responseReader != null && responseReader.isAcceptingData()) {
            responseReader.writeData(i, data);
        }
        Buffer2 buffer2 = this.buffer;
        if (buffer2.canAcceptData()) {
            buffer2.appendData(i, data);
        }
        return getStatus();
    }

    @Override // com.amazon.identity.auth.device.ResponseReader
    public final Object getPayload() {
        ResponseReader responseReader = this.delegate;
        // Only the delegate yields a payload; the buffer's contents are never returned here.
        if (responseReader == null) {
            return null;
        }
        return responseReader.getPayload();
    }

    @Override // com.amazon.identity.auth.device.ResponseReader
    public final int finish() {
        ResponseReader responseReader = this.delegate;
        if (responseReader != null) {
            responseReader.finish();
        }
        this.buffer.complete();
        return getStatus();
    }

    @Override // com.amazon.identity.auth.device.ResponseReader
    public final int getStatus() {
        ResponseReader responseReader = this.delegate;
        // A delegate status of 1 yields the buffer's status, while another delegate status, say 2,
        // is returned as is. With no delegate, the buffer decides.
        if (responseReader != null && responseReader.getStatus() != 1) {
            return responseReader.getStatus();
        }
        return this.buffer.status;
    }

    @Override // com.amazon.identity.auth.device.ResponseReader
    public final boolean isAcceptingData() {
        ResponseReader responseReader = this.delegate;
        return (responseReader != null && responseReader.isAcceptingData()) || this.buffer.canAcceptData();
    }
}
