/*
 * Creates a looper thread when constructed and routes every sent message to a handler on that
 * thread. The newest pipeline is published through a static volatile field. Messages that need an
 * answer carry the pipeline's own messenger as replyTo. Metrics and log lines reach the debug log
 * only when debug logging was turned on.
 */
package com.apptimize;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;

/**
 * The service process's end of the calls bound by name: a looper thread that runs them, and its messenger.
 */
class EventPipeline extends MessengerBridge {
    static final String TAG = EventPipeline.class.getSimpleName();

    /**
     * Set by each constructor, so it holds the most recently built pipeline; volatile so that
     * other threads see it.
     */
    private static volatile EventPipeline current;

    final ApptimizeManager manager;
    final Context context;
    final EventTracker reporter;
    final int processId;
    final boolean debugLogging;
    ServiceScheduler scheduler;

    private final LooperThread thread;
    private final MessageHandler handler;
    private final Messenger messenger;

    EventPipeline(ApptimizeManager manager, Context context, EventTracker reporter, int processId, boolean debugLogging) {
        this.manager = manager;
        this.context = context;
        this.reporter = reporter;
        this.processId = processId;
        this.debugLogging = debugLogging;
        // The thread must exist before the handler, which is bound to the thread's looper.
        this.thread = LooperThread.create();
        this.handler = new MessageHandler(this, thread.getLooper());
        this.messenger = new Messenger(handler);
        // Published last, after every field is set.
        current = this;
    }

    static EventPipeline current() {
        return current;
    }

    @Override
    Messenger getMessenger() {
        return messenger;
    }

    /** Whether the given thread is the pipeline's. */
    @Override
    boolean acceptsThread(long threadId) {
        return threadId == thread.getId();
    }

    @Override
    void sendMessage(Message message, boolean requiresSelf) {
        // Setting replyTo lets the receiver answer through this pipeline's messenger; otherwise
        // replyTo is left as given.
        if (requiresSelf) {
            message.replyTo = messenger;
        }
        send(message);
    }

    @Override
    void send(Message message) {
        handler.sendMessage(message);
    }

    @Override
    void reportMetric(String key, Supplier<Long> value) {
        // The supplier is read right away, even when debug logging is off.
        log(key, String.valueOf(value.get()));
    }

    @Override
    void log(String format, String message, Object... params) {
        if (debugLogging) {
            // format is joined as plain text, not used as a format string: log("a", "b", 1, 2)
            // writes "ab[1, 2]".
            Logger.debug(TAG, format + message + java.util.Arrays.toString(params));
        }
    }
}
