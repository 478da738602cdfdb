/*
 * Lets one waiting thread join several providers: each provider reports through its own instance,
 * and all instances share one latch and one result flag.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Counts down when a provider is ready; a provider that fails clears the shared result first.
 */
class ProviderCallback implements Callback {
    private final CountDownLatch latch;
    private final AtomicBoolean result;

    ProviderCallback(CountDownLatch latch, AtomicBoolean result) {
        this.latch = latch;
        this.result = result;
    }

    @Override
    public void onSuccess() {
        latch.countDown();
    }

    @Override
    public void onFailure() {
        // The flag is cleared before the count drops, so a thread released by the latch already
        // sees the failure. A later success never sets the flag back to true.
        result.set(false);
        latch.countDown();
    }
}
