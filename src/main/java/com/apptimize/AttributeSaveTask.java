/*
 * A LabeledRunnable whose run only calls save on the store it was built with.
 */
package com.apptimize;

/**
 * Saves an {@link AttributeStore} when its timer runs.
 */
class AttributeSaveTask extends LabeledRunnable {
    final AttributeStore store;

    AttributeSaveTask(AttributeStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.save();
    }
}
