/*
 * Carries one processed result. When run, it calls visit on every processor listener, passing the
 * request id, snapshot, config and differences.
 */
package com.apptimize;

import java.util.Map;

/**
 * Hands a processed config to the listeners of {@link RequestProcessor}.
 */
class ResultNotifier implements Runnable {
    private final RequestProcessor processor;
    private final int requestId;
    private final Snapshot snapshot;
    private final ConfigSnapshot config;
    private final Map<Integer, Integer> differences;

    ResultNotifier(RequestProcessor processor, int requestId, Snapshot snapshot, ConfigSnapshot config,
                   Map<Integer, Integer> differences) {
        this.processor = processor;
        this.requestId = requestId;
        this.snapshot = snapshot;
        this.config = config;
        this.differences = differences;
    }

    @Override
    public void run() {
        // The listener collection is read when the task runs, not when it is built, so a listener
        // added in between is called too.
        for (NodeVisitor listener : processor.listeners) {
            listener.visit(requestId, snapshot, config, differences);
        }
    }
}
