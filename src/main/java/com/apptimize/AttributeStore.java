/*
 * Persists a set of registered values to a key-value cache and restores them. Callers register
 * pairs of a Serializer and a ValueReader. load reads each reader's key inside one cache session,
 * then passes the deserialized value to the reader's apply, or null when nothing was stored. save
 * collects each reader's current value as text, writes the non-null ones and deletes the rest in
 * one record sink, then notifies the ChangeCallback. saveWithin and saveSoon route saves through a
 * DebouncedRunner, and after markClosed, later load and save calls return without touching
 * storage.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class AttributeStore {
    private final String tag = AttributeStore.class.getSimpleName();
    /**
     * Shared serializer instances, assigned once in the static initializer, that callers can pass
     * to register.
     */
    public static Serializer<JSONObject> jsonSerializer;
    public static Serializer<JSONArray> arraySerializer;
    public static Serializer<Long> longSerializer;
    /**
     * Built in the constructor around an AttributeSaveTask bound to this store and the config's
     * scheduler; saveWithin goes through it instead of calling save directly.
     */
    private final DebouncedRunner timer;
    private final DataStore database;
    private final ConfigHolder config;
    private final ChangeCallback callback;
    /**
     * Registration order is the order load and save visit entries; if a key is registered twice,
     * save puts both into one map and the later entry's value wins.
     */
    private List<PairHolder<?>> entries = new ArrayList<>();
    /**
     * Atomic so that markClosed, which is not synchronized, is seen by load and save running under
     * the instance monitor.
     */
    private AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Log message prefixes, indexed 0 to 2, used by applyValue and save and filled by the static
     * block.
     */
    private static final String[] lookupStrings;

    static {
        final String[] encoded = { "", "", "" };
        final String[] strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
        lookupStrings = strings;
        jsonSerializer = new JsonParser();
        arraySerializer = new JsonArraySerializer();
        longSerializer = new LongSerializer();
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(final String encoded) {
        // Works on the copy made by toCharArray, XORing each char with the key for its position
        // modulo 5; for example index 7 gives 7 % 5 = 2 and key 11, while indexes 3 and 4 share
        // key 31. Interning makes equal results share one String.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    public AttributeStore(final ChangeCallback callback, final DataStore database, final ConfigHolder config) {
        this.callback = callback;
        this.database = database;
        this.config = config;
        // Reads the scheduler from config once here, so config must be non-null and already able
        // to supply a scheduler.
        this.timer = new DebouncedRunner(config.getScheduler(), new AttributeSaveTask(this));
    }

    /**
     * Appends after any existing entries, so the new entry takes part from the next load or save.
     * The holder starts with a null payload and is completed by assigning serializer and reader.
     */
    public synchronized <T> void register(final Serializer<T> serializer, final ValueReader<T> reader) {
        final PairHolder<T> entry = new PairHolder<>(null);
        entry.serializer = serializer;
        entry.reader = reader;
        entries.add(entry);
    }

    public synchronized void load() {
        final int flags = BuildFlags.mode;
        // A closed store returns before opening any session.
        if (closed.get()) return;

        // Reading and applying are split: all keys are fetched inside one session first, and
        // deserialization and apply run only after the session is closed and the thread policy
        // restored.
        final Map<String,String> serializedData = new HashMap<>();
        // Relaxes StrictMode so disk access on the calling thread is not flagged; the outer
        // finally restores the original policy even if opening or reading throws.
        final StrictMode.ThreadPolicy originalThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final DatabaseSession session = database.getCache().open();
            try {
                for(final PairHolder entry : entries) {
                    final String data = session.getString(entry.reader.getKey());
                    serializedData.put(entry.reader.getKey(), data);
                    if (flags != 0)
                        break;
                }
                // Commit runs before close, and the inner finally closes the session even when a
                // read or the commit throws.
                session.commit();
            } finally {
                session.close();
            }
        } finally {
            StrictMode.setThreadPolicy(originalThreadPolicy);
        }

        for(final PairHolder entry : entries) {
            applyValue(serializedData.get(entry.reader.getKey()), entry);
            if (flags != 0)
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void applyValue(final String data, final PairHolder entry) {
        try {
            Object value = null;
            if(data != null) {
                value = entry.serializer.deserialize(data);
            }

            entry.reader.apply(value);
        } catch (final JSONException e) {
            Logger.error(tag, lookupStrings[1] + entry.reader.getKey(), e);
        }
        catch (final NumberFormatException e) {
            Logger.error(tag, lookupStrings[0] + entry.reader.getKey(), e);
        }
    }

    final synchronized void save() {
        final int flags = BuildFlags.mode;
        if(closed.get()) return;

        // A disabled manager makes save a no-op; this is checked after the closed flag.
        if(!config.getManager().isEnabled())
            return;

        // Maps each key to its text form, or to null to mark it for deletion; the write phase
        // below acts only on this map.
        final Map<String, String> data = new HashMap<>();
        for(final PairHolder entry : entries) {
            // Entries the reader wants cleared are recorded as null, which the write phase turns
            // into deleteKey.
            if(entry.reader.shouldClear()) {
                data.put(entry.reader.getKey(), null);
                if (flags == 0)
                    continue;
            }

            try {
                final Object value = entry.reader.getValue();
                if(value == null) {
                    data.put(entry.reader.getKey(), null);
                    if (flags == 0)
                        continue;
                }
                // Values are stored as their toString text, which the registered serializer must
                // be able to read back on load.
                data.put(entry.reader.getKey(), value.toString());
            }
            catch (final JSONException e) {
                Logger.error(tag, lookupStrings[2] + entry.reader.getKey(), e);
                config.getEventTracker().recordError(EventType.STORAGE, e);
            }
            if (flags != 0)
                break;
        }

        final StrictMode.ThreadPolicy originalThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final EventRecorder databaseSession = database.getCache().createRecordSink();
            try {
                // Non-null values are written with addPair and null markers removed with
                // deleteKey, all in one sink committed together.
                for(final Map.Entry<String, String> pair : data.entrySet()) {
                    if(pair.getValue() != null) {
                        databaseSession.addPair(pair.getKey(), pair.getValue());
                        if (flags == 0)
                            continue;
                    }

                    databaseSession.deleteKey(pair.getKey());
                    if (flags != 0)
                        break;
                }
                databaseSession.commit();
                // The callback fires only after a commit that did not throw, and before the sink
                // is closed.
                callback.notifyChanged();
            } finally {
                databaseSession.close();
            }
        } finally {
            StrictMode.setThreadPolicy(originalThreadPolicy);
        }
    }

    /**
     * Removes one key in its own sink, bypassing the entry list, the closed flag and the
     * debouncer; with the manager disabled nothing is touched.
     */
    public synchronized void delete(final String key) {
        if(config.getManager().isEnabled()) {
            final StrictMode.ThreadPolicy originalThreadPolicy = StrictMode.allowThreadDiskWrites();
            try {
                final EventRecorder databaseSession = database.getCache().createRecordSink();
                try {
                    databaseSession.deleteKey(key);
                    databaseSession.commit();
                } finally {
                    databaseSession.close();
                }
            } finally {
                StrictMode.setThreadPolicy(originalThreadPolicy);
            }
        }
    }

    public synchronized void saveWithin(final long delayMillis) {
        if(config.getManager().isEnabled()) {
            // Nothing is written here: the delay goes to the DebouncedRunner built in the
            // constructor, and a disabled manager schedules nothing.
            timer.scheduleSooner(delayMillis);
        }
    }

    public synchronized void saveSoon() {
        // The 2000 is in milliseconds, per saveWithin's parameter.
        saveWithin(2000);
    }

    /**
     * Not synchronized, so it can be called while a load or save holds the lock; only calls that
     * check the flag afterwards are affected, and nothing in the class sets it back to false.
     */
    public void markClosed() {
        closed.set(true);
    }
}
