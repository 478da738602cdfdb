package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Buffers incoming EventRecords and flushes them to storage on a fixed schedule */
public class EventQueue {

    private final CacheProvider storage;
    private SdkContext sdk;
    private final List<EventRecord> events = new LinkedList<EventRecord>();
    private ScheduledFuture<?> flushTask;

    private EventQueue(CacheProvider storage, SdkContext context) {
        this.storage = storage;
        this.sdk = context;
    }

    public static EventQueue start(CacheProvider storage, SdkContext sdk, ScheduledExecutorService executor) {
        final EventQueue eventQueue = new EventQueue(storage, sdk);
        eventQueue.flushTask = executor.scheduleWithFixedDelay(new FlushTask(sdk, eventQueue), 2000, 2000, TimeUnit.MILLISECONDS);
        return eventQueue;
    }

    public synchronized void stop() {
        flushTask.cancel(false);
    }

    public synchronized void add(EventRecord record) {
        sdk.getThreadChecker().check();
        EventQueue.this.events.add(record);
    }

    public synchronized int size() {
        sdk.getThreadChecker().check();
        return EventQueue.this.events.size();
    }

    public synchronized void flush() {
        sdk.getThreadChecker().check();
        if (EventQueue.this.events.isEmpty()) {
            return;
        }

        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            EventRecorder recorder = storage.getEventStore().openRecorder();
            try {
                recorder.addEvents(events);
                recorder.commit();
            } finally {
                recorder.close();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        EventQueue.this.events.clear();
    }

    public void writeTo(EventRecorder recorder) {
        sdk.getThreadChecker().check();
        if (EventQueue.this.events.isEmpty()) {
            return;
        }
        recorder.addEvents(EventQueue.this.events);
    }

    public void clear() {
        sdk.getThreadChecker().check();
        EventQueue.this.events.clear();
    }
}
