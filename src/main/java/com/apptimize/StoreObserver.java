package com.apptimize;

/**
 * Saves an {@link AttributeStore} when its timer runs.
 */
class StoreObserver extends LabeledRunnable {
    final AttributeStore store;

    StoreObserver(AttributeStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.save();
    }
}
