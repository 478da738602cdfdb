package com.apptimize;

public abstract class TimedBuilder<T extends TimedBuilder<T>> extends AbstractBuilder<T, TimedLocationEvent> {
    private long timeout;

    private TimingRecord callback;

    public TimedBuilder(EventType type) {
        super(type);
    }

    public T timeout(long value) {
        timeout = value;
        return self();
    }

    public T callback(TimingRecord callback) {
        this.callback = callback;
        return self();
    }

    @Override
    public TimedLocationEvent build() {
        return new TimedLocationEvent(this);
    }

    static long timeoutOf(TimedBuilder<?> builder) {
        return builder.timeout;
    }

    static TimingRecord callbackOf(TimedBuilder<?> builder) {
        return builder.callback;
    }
}
