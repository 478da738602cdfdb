/*
 * Coordinates experiment variant data and the session counters around it. The constructor builds
 * an AttributeStore, registers two attribute readers on it, builds the ActionHandler from the
 * config's manager and then loads the store, so a new instance is already loaded. scheduleSave and
 * notifyChanged work as a pair: each scheduleSave counts a started session, and each notifyChanged
 * flushes the scheduler and counts a completed one. waitForCompletion compares these two counts.
 * The remaining synchronized methods read and update the VariantStore under this object's lock.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ExperimentController implements ChangeCallback {

    private static final String[] messages = {decode(""), decode("")};
    static final String logTag = ExperimentController.class.getSimpleName();

    VariantStore variantStore = new VariantStore();
    private ActionHandler scheduler;

    private ConfigHolder config;
    private AttributeStore attributeStore;


    /**
     * These are atomics, so waitForCompletion can poll them without taking this object's lock. A
     * synchronized wait would hold that lock and block notifyChanged, the only place
     * completedCount rises.
     */
    private AtomicInteger startedCount = new AtomicInteger(0);
    private AtomicInteger completedCount = new AtomicInteger(0);


    public ExperimentController(DataStore cacheProvider, ConfigHolder config) {
        attributeStore = new AttributeStore(this, cacheProvider, config);

        this.config = config;

        attributeStore.register(AttributeStore.jsonSerializer, new DefaultAttributesReader(this));
        attributeStore.register(AttributeStore.jsonSerializer, new QualifiedAttributesReader(this));

        scheduler = new MethodBinderBuilder(this).build(config.getManager());

        reload();
    }

    /**
     * Reloads the attribute store.
     */
    @Override
    synchronized public void reload() {
        attributeStore.load();
    }

    /**
     * Starts a new session and schedules a save of the attribute store.
     */
    @Override
    public void scheduleSave() {
        config.getManager().checkThread();
        startedCount.incrementAndGet();
        attributeStore.saveSoon();
        Logger.debug(logTag, messages[0] + completedCount.get());
    }

    /**
     * Mark a session as complete.
     */
    @Override
    synchronized public void notifyChanged() {
        config.getManager().checkThread();
        // The scheduler is flushed with a fresh version supplier before the completed count rises,
        // so a thread in waitForCompletion is released only after the flush has returned.
        scheduler.flush(version());
        completedCount.incrementAndGet();
        Logger.debug(logTag, messages[1] + completedCount.get());
    }

    /**
     * Blocks until every started session has been completed.
     */
    public void waitForCompletion() {
        int mode = ControlFlags.mode;
        // Polls every 50 ms and returns at once when no session is outstanding. An interrupt ends
        // the wait only when ControlFlags.mode is nonzero; with mode 0 it is swallowed, the
        // interrupt flag stays cleared and polling continues. Example: with started 3 and
        // completed 2, the loop keeps going until one more notifyChanged.
        while (completedCount.get() < startedCount.get()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                if (mode != 0) {
                    break;
                }
            }
        }
    }

    /** The number of sessions started since the SDK started. */
    public int getSessionIndex() {
        return startedCount.get();
    }

    @Override
    public Supplier<Long> version() {
        // A new supplier bound to this controller is created on every call.
        return new ExperimentControllerTimeSupplier(this);
    }

    // Optionally stores the key, then updates its values; returns whether anything changed.
    protected synchronized boolean track(ExperimentKey key, boolean store, Map<String, Object> attributes) {
        // The caller's map is copied, so the variant store receives its own instance.
        attributes = new HashMap<String, Object>(attributes);
        boolean changed = false;
        if (store) {
            store(key);
            changed = true;
        }

        // update sits to the left of the || so it runs even when the store step already set
        // changed to true. The result is true if either step changed something.
        changed = variantStore.update(key, attributes) || changed;
        return changed;
    }

    protected synchronized void store(ExperimentKey key) {
        variantStore.store(key);
    }

    protected synchronized Map<String, Object> getDefaults() {
        return variantStore.getValues(ExperimentKey.DEFAULTS);
    }

    protected synchronized Map<String, Object> getAll() {
        return variantStore.getAllValues();
    }

    protected synchronized Map<String, Object> getFiltered(MapEntryFilter filter) {
        return variantStore.getFilteredValues(filter);
    }

    protected synchronized Map<String, Object> get(ExperimentKey key) {
        return variantStore.getValues(key);
    }

    protected synchronized Object getValue(ExperimentKey key, String name) {
        return variantStore.getValue(key, name);
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(String text) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so the key
        // sequence repeats every five characters. The result is interned.
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
