/*
 * Records analytics events. Each track or send method builds an event, adds the current filtered
 * variant data and clock values, and hands it with a sync mode to an EventUploader. Pending events
 * are counted or loaded from the storage cache while holding the queue's lock. Lifecycle calls
 * such as start, stop, reset and flush go straight to that uploader, and once it reports stopped,
 * new events are dropped. Registered listeners hear about tracked named events and resumes.
 */
package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class SyncManager implements EventSink {
    static final String tag = SyncManager.class.getSimpleName();

    public static boolean enabled = false;

    /**
     * This is the clock base time captured at construction, and fillDefaults stamps it on every
     * processed event as its timeout.
     */
    final long startTime;

    /**
     * This stays null if either reflective method lookup in the constructor fails.
     */
    EventLogger proxy;

    final ConfigHolder config;
    private final ExperimentController provider;
    final AsyncTaskRunner worker;
    final DataStore storage;
    final EventQueue queue;

    /**
     * Set at the end of the constructor, and the lifecycle, upload and event calls all delegate to
     * it.
     */
    private SyncCallback handler;
    /**
     * Copy-on-write lets listeners be added while an event is being delivered without the loop
     * throwing ConcurrentModificationException.
     */
    private final List<EventCallback> listeners = new CopyOnWriteArrayList<EventCallback>();

    /** Tells the listener about each tracked event and session start. */
    void addListener(EventCallback listener) {
        listeners.add(listener);
    }

    public SyncManager(DataStore storage, ExperimentController provider, ConfigHolder config, EventQueue queue, AsyncTaskRunner worker) {
        this.storage = storage;
        this.provider = provider;
        this.config = config;
        this.queue = queue;
        this.worker = worker;
        this.startTime = this.config.getClock().baseTime();
        // Binds two of this class's own methods to keys from the string table and registers the
        // result with the manager. A failed lookup is logged and leaves proxy null.
        try {
            this.proxy = new ParamBinder(this).bind(strings[0], SyncManager.class.getDeclaredMethod("", AbstractBuilder.class, SyncMode.class))
                    .bind(strings[1], SyncManager.class.getDeclaredMethod("", String.class)).build(config.getManager());
        } catch (NoSuchMethodException e) {
            Logger.error(tag, strings[2], e);
        }
        // Created after every other field is set, since the uploader is given this manager.
        handler = createHandler();
    }

    public void setUserId(String userId) {
        handler.setIdentifier(userId);
    }

    public void flush() {
        handler.synchronize();
    }

    public void start() {
        handler.resumeWorker();
    }

    public void stop() {
        handler.stop();
    }

    public void reset() {
        handler.pauseWorker();
    }

    public void setFilters(Set<SourceType> sourceTypes) { handler.releaseBuffered(sourceTypes); }

    /**
     * An overridable hook between process and the uploader, which by default queues the event with
     * its mode.
     */
    protected void submitRequest(AbstractBuilder<?, ?> request, SyncMode mode) {
        dispatch(request, mode);
    }

    /**
     * Listeners are told even when the uploader is stopped and process has dropped the event
     * itself.
     */
    protected void trackEvent(String name, SourceType source, Map<String, Object> extras) {
        process(NamedEventBuilder.create().key(name).source(source).params(extras), SyncMode.PRIMARY);
        for (EventCallback listener : listeners) {
            listener.onEvent(name, source, extras);
        }
    }

    /**
     * Metrics go out in SECONDARY mode and are not reported to listeners.
     */
    protected void trackMetric(String name, Map<String, Object> extras) {
        process(MetricEvent.create().setName(name).setAttributes(extras), SyncMode.SECONDARY);
    }

    /**
     * The timer record's first value becomes the event's timestamp.
     */
    protected void trackFunnel(TimingRecord timerRecord) {
        process(TimedLocationEvent.create().timestamp(timerRecord.getFirstValue()).location(timerRecord), SyncMode.PRIMARY);
    }

    /**
     * Listeners get the current wall-clock time after the resume event has been handed to process.
     */
    protected void resume() {
        process(ResumeEvent.create(), SyncMode.SECONDARY);
        for (EventCallback listener : listeners) {
            listener.onTimeUpdate(config.getClock().wallClockTime());
        }
    }

    protected void sendPending() {
        process(PendingSendEvent.create(), SyncMode.PRIMARY);
    }

    protected void sendRecords(int count, Set<Long> localIds, List<TimingRecord> records) {
        process(FilterRecord.create().setCount(count).setIds(localIds).setRecords(records), SyncMode.PRIMARY);
    }

    protected void sendUpdates(Set<Long> localIds, List<TimingRecord> records) {
        process(UpdateEvent.create().setIds(localIds).setRecords(records).withExtras(provider.getFiltered(VariantStore.current())), SyncMode.PRIMARY);
    }

    protected void sendDatapoints(List<PropertyBag> datapoints) {
        process(DatapointEvent.create().path(datapoints), SyncMode.SECONDARY);
    }

    protected void handleDatapoints(List<PropertyBag> datapoints) {
    }

    /** Tracks one of the SDK's diagnostics as a metric. */
    @Override
    public void send(String name, Map<String, Object> data) {
        trackMetric(name, data);
    }

    /**
     * Must run on a thread that checkThread accepts. The queue is flushed and the session is read
     * under one lock on queue.
     */
    protected List<JSONObject> loadPendingEvents() {
        config.getManager().checkThread();
        List<JSONObject> events = new ArrayList<>();
        // Relaxes StrictMode for disk access on this thread, and the finally restores the old
        // policy even if loading throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StorageBackend backend = storage.getCache();
            synchronized (queue) {
                queue.flush();

                // The session is committed after reading and closed in every case, including when
                // loading throws.
                DatabaseSession session = backend.open();
                try {
                    events = session.loadEvents();
                    session.commit();
                } finally {
                    session.close();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return events;
    }

    /**
     * Returns false without touching storage when the manager is disabled.
     */
    protected boolean hasPendingEvents() {
        if (!config.getManager().isEnabled()) {
            return false;
        }

        return countPendingEvents() != 0;
    }

    /**
     * Adds the database rows to the events still in the in-memory queue, reading both under the
     * queue lock and without flushing. Example: 5 stored and 2 queued give 7.
     */
    protected int countPendingEvents() {
        config.getManager().checkThread();
        int count = 0;
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StorageBackend backend = storage.getCache();
            synchronized (queue) {
                DatabaseSession session = backend.open();
                try {
                    count = session.size() + queue.size();
                    session.commit();
                } finally {
                    session.close();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return count;
    }

    protected void uploadEvents(List<JSONObject> events, HttpURLConnection connection) {
        handler.onUploadComplete(events, connection);
    }

    private void dispatch(AbstractBuilder<?, ?> request, SyncMode mode) {
        handler.addEvent(request, mode);
    }

    /**
     * Drops the event when the uploader is stopped. Otherwise it sets the variant data, then the
     * clock defaults, and only then submits the event.
     */
    private void process(AbstractBuilder<?, ?> builder, SyncMode mode) {
        if (!handler.isStopped()) {
            prepareRequest(builder);
            fillDefaults(builder);
            submitRequest(builder, mode);
        }
    }

    private void prepareRequest(AbstractBuilder<?, ?> builder) {
        builder.withExtras(provider.getFiltered(VariantStore.current()));
    }

    /**
     * A zero duration or delay means unset, so each is filled from wall-clock or elapsed time, and
     * a nonzero value is kept. The timeout is always overwritten with startTime.
     */
    private void fillDefaults(AbstractBuilder<?, ?> builder) {
        if (builder.getDuration() == 0) {
            builder.withDuration(config.getClock().wallClockTime());
        }
        if (builder.getDelay() == 0) {
            builder.withDelay(config.getClock().elapsedTime());
        }
        builder.withTimeout(startTime);
    }

    private SyncCallback createHandler() {
        return new EventUploader(this);
    }

    /**
     * These static entry points let other classes run the private preparation steps on a given
     * manager.
     */
    static void fillDefaults(SyncManager manager, AbstractBuilder builder) {
        manager.fillDefaults(builder);
    }

    static void prepareRequest(SyncManager manager, AbstractBuilder builder) {
        manager.prepareRequest(builder);
    }

    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[3];
        int[] key = {102, 1, 115, 111, 77};
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
