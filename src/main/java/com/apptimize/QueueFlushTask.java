/*
 * Wraps an EventQueue's flush in a LabeledRunnable so the flush can be handed to a worker.
 */
package com.apptimize;

/**
 * Writes the events that an {@link EventQueue} holds to storage.
 */
class QueueFlushTask extends LabeledRunnable {
    final EventQueue queue;

    QueueFlushTask(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.flush();
    }
}
