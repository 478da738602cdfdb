package com.apptimize;

public abstract class TimedBuilder<T extends TimedBuilder<T>> extends AbstractBuilder<T, TimedLocationEvent> {
    private long timeout2;

    private TimingRecord callback;

    public TimedBuilder(EventType type) {
        super(type);
    }

    public T timeout(long value) {
        timeout2 = value;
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

    static long _access$1300(TimedBuilder<?> builder) {
        return builder.timeout2;
    }

    static TimingRecord _access$1400(TimedBuilder<?> builder) {
        return builder.callback;
    }
}
