/*
 * Returns the request's receivedAt field on every call, so the version follows each update of that
 * field.
 */
package com.apptimize;

/**
 * The version of a SyncRequest's value: when the server answered with it.
 */
class SyncRequestCounter implements Supplier<Long> {
    final SyncRequest request;

    SyncRequestCounter(SyncRequest request) {
        this.request = request;
    }

    @Override
    public Long get() {
        return request.receivedAt;
    }
}
