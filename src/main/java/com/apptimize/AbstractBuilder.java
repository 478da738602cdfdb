/*
 * Collects the common fields of an event record through chained setters and leaves building the
 * record to subclasses. Each with or set method stores one value and returns self(), so a subclass
 * that returns itself from self() keeps its own type through the whole chain. build() is abstract.
 * The package-level static readers such as nameOf and timestampOf expose the private fields, so a
 * record constructor that receives the builder can read them.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

/**
 * T is the concrete builder type that every setter returns; E is the record type that build()
 * produces.
 */
public abstract class AbstractBuilder<T extends AbstractBuilder<T, E>, E extends EventRecord> implements Serializable
{
    private static final long serialVersionUID = 0L;

    /**
     * Fixed at construction. Until a setter runs, every other field keeps the Java default of zero
     * or null.
     */
    private final EventType eventType;
    private String name;
    private long startTime;
    private long endTime;
    private long duration;
    private long delay;
    private long timeout;
    private Map<String, Object> extras;
    private String identifier;
    private long sequenceNumber;
    private long timestamp;

    public AbstractBuilder(EventType eventType)
    {
        this.eventType = eventType;
    }

    /**
     * Must return this, typed as T. The setters return whatever it yields, so returning another
     * object would make later chained calls change a different builder.
     */
    protected abstract T self();

    public EventType getEventType()
    {
        return this.eventType;
    }

    /**
     * Returns null here; subclasses may override it to report a source type.
     */
    public SourceType getCategory()
    {
        return null;
    }

    public T withName(String name)
    {
        this.name = name;
        return this.self();
    }

    public T withStartTime(long startTime)
    {
        this.startTime = startTime;
        return this.self();
    }

    public T withEndTime(long endTime)
    {
        this.endTime = endTime;
        return this.self();
    }

    public T withDuration(long duration)
    {
        this.duration = duration;
        return this.self();
    }

    public T withDelay(long delay)
    {
        this.delay = delay;
        return this.self();
    }

    public T withTimeout(long timeout)
    {
        this.timeout = timeout;
        return this.self();
    }

    public T withExtras(Map<String, Object> extras)
    {
        // The map is stored by reference, so later changes made by the caller show up through
        // getExtras and extrasOf.
        this.extras = extras;
        return this.self();
    }

    public T withIdentifier(String identifier)
    {
        this.identifier = identifier;
        return this.self();
    }

    public T setSequenceNumber(long sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
        return this.self();
    }

    public T setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
        return this.self();
    }

    public Map<String, Object> getExtras()
    {
        return this.extras;
    }

    public abstract E build();

    public long getDuration()
    {
        return this.duration;
    }

    public long getDelay()
    {
        return this.delay;
    }

    /**
     * These raw-typed static readers accept a builder with any type arguments. Being
     * package-private, they can be called only from classes in com.apptimize.
     */
    static EventType eventTypeOf(AbstractBuilder builder)
    {
        return builder.eventType;
    }

    static String nameOf(AbstractBuilder builder)
    {
        return builder.name;
    }

    static long startTimeOf(AbstractBuilder builder)
    {
        return builder.startTime;
    }

    static long endTimeOf(AbstractBuilder builder)
    {
        return builder.endTime;
    }

    static long durationOf(AbstractBuilder builder)
    {
        return builder.duration;
    }

    static long delayOf(AbstractBuilder builder)
    {
        return builder.delay;
    }

    static long timeoutOf(AbstractBuilder builder)
    {
        return builder.timeout;
    }

    static Map<String, Object> extrasOf(AbstractBuilder builder)
    {
        return builder.extras;
    }

    static String identifierOf(AbstractBuilder builder)
    {
        return builder.identifier;
    }

    static long sequenceNumberOf(AbstractBuilder builder)
    {
        return builder.sequenceNumber;
    }

    static long timestampOf(AbstractBuilder builder)
    {
        return builder.timestamp;
    }
}
