package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SyncManager {
    static final String tag = SyncManager.class.getSimpleName();

    public static boolean enabled = false;

    final long startTime;

    EventLogger proxy;

    final ConfigHolder config;
    private final ExperimentController provider;
    final AsyncTaskRunner logger;
    final DataStore storage;
    final EventQueue lock;

    private UploadListener handler;

    public SyncManager(DataStore storage, ExperimentController provider, ConfigHolder config, EventQueue lock, AsyncTaskRunner logger) {
        this.storage = storage;
        this.provider = provider;
        this.config = config;
        this.lock = lock;
        this.logger = logger;
        this.startTime = this.config.getTiming().getStartTime();
        try {
            this.proxy = new ParamBinder(this).withMethod(strings[0], SyncManager.class.getDeclaredMethod("", AbstractBuilder.class, SyncMode.class))
                    .withMethod(strings[1], SyncManager.class.getDeclaredMethod("", String.class)).create(config.getManager());
        } catch (NoSuchMethodException e) {
            Logger.error(tag, strings[2], e);
        }
        handler = createHandler();
    }

    public void setUserId(String userId) {
        handler.setUserId(userId);
    }

    public void flush() {
        handler.flush();
    }

    public void start() {
        handler.start();
    }

    public void stop() {
        handler.stop();
    }

    public void reset() {
        handler.reset();
    }

    public void setFilters(Set<SourceType> sourceTypes) { handler.setFilters(sourceTypes); }

    protected void submitRequest(AbstractBuilder<?, ?> request, SyncMode mode) {
        dispatch(request, mode);
    }

    protected void trackEvent(String name, SourceType source, Map<String, Object> extras) {
        process(NamedEventBuilder.create().withName(name).withSource(source).withProperties(extras), SyncMode.PRIMARY);
    }

    protected void trackMetric(String name, Map<String, Object> extras) {
        process(AttributeQuery.create().withName(name).withProperties(extras), SyncMode.SECONDARY);
    }

    protected void trackFunnel(TimingRecord timerRecord) {
        process(TimedLocationEvent.create().withValue(timerRecord.getFirstValue()).withRecord(timerRecord), SyncMode.PRIMARY);
    }

    protected void resume() {
        process(ResumeEvent.create(), SyncMode.SECONDARY);
    }

    protected void sendPending() {
        process(PendingSendEvent.create(), SyncMode.PRIMARY);
    }

    protected void sendRecords(int count, Set<Long> localIds, List<TimingRecord> records) {
        process(FilterQuery.create().withCount(count).withIds(localIds).withRecords(records), SyncMode.PRIMARY);
    }

    protected void sendUpdates(Set<Long> localIds, List<TimingRecord> records) {
        process(UpdateEvent.create().withIds(localIds).withRecords(records).withFilteredVariants(provider.getFiltered(VariantStore.current())), SyncMode.PRIMARY);
    }

    protected void sendDatapoints(List<PropertyBag> datapoints) {
        process(DatapointEvent.create().withDatapoints(datapoints), SyncMode.SECONDARY);
    }

    protected void handleDatapoints(List<PropertyBag> datapoints) {
    }

    protected List<JSONObject> loadPendingEvents() {
        config.getManager().ensureReady();
        List<JSONObject> events = new ArrayList<>();
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StorageBackend backend = storage.getBackend();
            synchronized (lock) {
                lock.flush();

                DatabaseSession session = backend.openSession();
                try {
                    events = session.loadEvents();
                    session.markSuccessful();
                } finally {
                    session.end();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return events;
    }

    protected boolean hasPendingEvents() {
        int pending;

        if (!config.getManager().isEnabled()) {
            return false;
        }

        pending = countPendingEvents();
        return pending != 0;
    }

    protected int countPendingEvents() {
        config.getManager().ensureReady();
        int count = 0;
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StorageBackend backend = storage.getBackend();
            synchronized (lock) {
                DatabaseSession session = backend.openSession();
                try {
                    count = session.size() + lock.size();
                    session.markSuccessful();
                } finally {
                    session.end();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return count;
    }

    protected void uploadEvents(List<JSONObject> events, HttpURLConnection connection) {
        handler.uploadEvents(events, connection);
    }

    private void dispatch(AbstractBuilder<?, ?> request, SyncMode mode) {
        handler.submit(request, mode);
    }

    private void process(AbstractBuilder<?, ?> builder, SyncMode mode) {
        if (!handler.isStopped()) {
            prepareRequest(builder);
            submitRequest(builder, mode);
        }
    }

    private void prepareRequest(AbstractBuilder<?, ?> builder) {
        builder.withExtras(provider.getFiltered(VariantStore.current()));
    }

    private void fillDefaults(AbstractBuilder<?, ?> builder) {
        if (builder.getDuration() == 0) {
            builder.withDuration(config.getTiming().getDuration());
        }
        if (builder.getDelay() == 0) {
            builder.withDelay(config.getTiming().getDelay());
        }
        builder.withTimeout(startTime);
    }

    private UploadListener createHandler() {
        return new EventUploader(this);
    }

    static void access$700(SyncManager manager, AbstractBuilder builder) {
        manager.fillDefaults(builder);
    }

    static void access$1200(SyncManager manager, AbstractBuilder builder) {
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
