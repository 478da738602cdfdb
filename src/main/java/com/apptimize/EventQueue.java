/*
 * Collects EventRecords in memory and writes them to the DataStore cache's record sink in one
 * batch. start builds the queue and schedules a QueueFlushTask on the given executor, first after
 * 2 seconds and then 2 seconds after each run ends. stop cancels that schedule without
 * interrupting a run already in progress. add, size, flush, writeTo and clear each call the
 * manager's checkThread before touching the list.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Buffers incoming EventRecords and flushes them to storage on a fixed schedule */
public class EventQueue {

    private final DataStore storage;
    private ConfigHolder sdk;
    private final List<EventRecord> events = new LinkedList<EventRecord>();
    private ScheduledFuture<?> flushTask;

    private EventQueue(DataStore storage, ConfigHolder sdk) {
        this.storage = storage;
        this.sdk = sdk;
    }

    public static EventQueue start(DataStore storage, ConfigHolder sdk, ScheduledExecutorService executor) {
        final EventQueue eventQueue = new EventQueue(storage, sdk);
        eventQueue.flushTask = executor.scheduleWithFixedDelay(new QueueFlushTask(eventQueue), 2000, 2000, TimeUnit.MILLISECONDS);
        return eventQueue;
    }

    public synchronized void stop() {
        flushTask.cancel(false);
    }

    public synchronized void add(EventRecord record) {
        sdk.getManager().checkThread();
        events.add(record);
    }

    public synchronized int size() {
        sdk.getManager().checkThread();
        return events.size();
    }

    public synchronized void flush() {
        sdk.getManager().checkThread();
        if (events.isEmpty()) {
            return;
        }

        // Disk writes are allowed on this thread for the write, and the earlier StrictMode policy
        // is restored even if the write throws.
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            EventRecorder recorder = storage.getCache().createRecordSink();
            try {
                recorder.addEvents(events);
                recorder.commit();
            } finally {
                recorder.close();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        // Clearing comes last, so if writing throws, the events stay queued for the next flush.
        events.clear();
    }

    public void writeTo(EventRecorder recorder) {
        sdk.getManager().checkThread();
        if (events.isEmpty()) {
            return;
        }
        // Hands the events to the caller's recorder without committing, closing or clearing it, so
        // the same events remain queued.
        recorder.addEvents(events);
    }

    public void clear() {
        sdk.getManager().checkThread();
        events.clear();
    }

    /** Wakes the poster that uploads the stored events. */
    public void scheduleUpload() {
        sdk.getEventPoster().schedule();
    }
}
