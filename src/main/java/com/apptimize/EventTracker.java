/*
 * Each event type keeps the copy of its data from its first recordEvent call, and later calls for
 * that type are dropped. The sink is set at most once: setSink stores it, takes a snapshot of the
 * stored events and replays them. After that, recordEvent sends each new first-time event straight
 * to the sink. The map and the sink field are only touched while holding this object's monitor,
 * and every send call runs outside the lock. Error and log helpers build an ErrorDetailsMap and
 * pass it through recordEvent, so they follow the same first-only rule.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the first event of each type and forwards it to a sink once one is set.
 */
public class EventTracker {

    private static final String[] strings = {
            decode(""), decode("")
    };

    private EventSink sink;
    /**
     * Entries are never removed, so membership here is what marks a type as already seen.
     */
    private Map<EventType, Map<String, Object>> eventsByType = new HashMap<>();

    // undoes the XOR applied to the string literals
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by character position modulo 5, so positions 0, 5
            // and 10 share a key.
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share a single instance.
        return new String(chars).intern();
    }

    public void setSink(EventSink newSink) {
        Map<EventType, Map<String, Object>> recorded;
        synchronized (this) {
            if (sink == null) {
                sink = newSink;
                // The copy lets the replay below run without the lock while recordEvent keeps
                // writing to eventsByType. An event recorded after this point finds the sink
                // already set and sends it itself.
                recorded = new HashMap<>(eventsByType);
            } else {
                return;
            }
        }
        // replay the events recorded before the sink was set
        for (Map.Entry<EventType, Map<String, Object>> event : recorded.entrySet()) {
            sink.send(event.getKey().getName(), event.getValue());
        }
    }

    public void recordEvent(EventType eventType) {
        recordEvent(eventType, new HashMap<String, Object>());
    }

    public void recordError(EventType type, Exception error) {
        Map<String, Object> errorMap = new ErrorDetailsMap(this, error.toString(), DeviceIdentifier.describe(error));
        recordEvent(type, errorMap);
    }

    public void recordEvent(EventType type, Map<String, Object> data) {
        // Copying means later changes to the caller's map reach neither the stored entry nor the
        // sink.
        Map<String, Object> copy = new HashMap<>(data);
        boolean seenFirstTime = false;
        EventSink current;
        synchronized (this) {
            if (!eventsByType.containsKey(type)) {
                seenFirstTime = true;
                eventsByType.put(type, copy);
            }
            current = sink;
        }
        // Repeat events of a known type end here without being sent.
        if (!seenFirstTime) {
            return;
        }
        // forward right away if the sink is already available
        if (current != null) {
            current.send(type.getName(), copy);
        }
    }

    public void logWarning(String caller, String tag, String message) {
        log(caller, true, tag, message);
    }

    public void logDebug(String caller, String tag, String message) {
        log(caller, false, tag, message);
    }

    public void log(String caller, boolean isWarning, String tag, String message) {
        // The tag is only logged for warnings, and the message only when verbose logging is on.
        if (isWarning) {
            Logger.warn(caller, strings[0] + tag);
        }
        if (DebugSwitches.verboseLogging) {
            Logger.warn(caller, strings[1] + message);
        }

        String stackTrace;
        // An empty message skips formatting and gets an empty stack trace.
        if ("".equals(message)) {
            stackTrace = "";
        } else {
            stackTrace = StreamUtil.format(message);
        }

        HashMap<String, Object> errorMap = new ErrorDetailsMap(this, tag, stackTrace);

        // Warnings and debug logs alike become ERROR events, so only the first log call of any
        // kind ever reaches the sink.
        recordEvent(EventType.ERROR, errorMap);
    }

    public String describe(ConfigHolder context) {
        new KeyHolder(this, null).set(null, "");
        return ClassKeys.describe(context, KeyHolder.class);
    }

    public static String keyName() {
        return ClassKeys.keyFor(KeyHolder.class);
    }

    public String getKey(Object parsed) {
        // Any object that is not a KeyHolder yields null rather than throwing.
        if (parsed instanceof KeyHolder) {
            return ((KeyHolder) parsed).key;
        } else {
            return null;
        }
    }

    public Object createKey() {
        return new KeyHolder(this, null);
    }
}
