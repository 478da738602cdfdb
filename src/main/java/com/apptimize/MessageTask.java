/*
 * Pairs a handler with one message so that the dispatch decision can be queued and made later, as
 * a Runnable.
 */
package com.apptimize;

import android.os.Message;

/**
 * Handles one message on the pipeline's thread: a call bound by name goes to the scheduler, any other
 * message to the handler's default handling.
 */
class MessageTask implements Runnable {
    final MessageHandler handler;
    final Message message;

    MessageTask(MessageHandler handler, Message message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void run() {
        // The scheduler is read when the task runs, not when it is built, so a scheduler that was
        // set or cleared in between is honored.
        ServiceScheduler scheduler = handler.pipeline.scheduler;
        // A CALL message that arrives while no scheduler exists falls through to default handling
        // instead of being dropped.
        if (message.what == ServiceScheduler.CALL && scheduler != null) {
            scheduler.receive(message);
        } else {
            MessageHandler.handleByDefault(handler, message);
        }
    }
}
