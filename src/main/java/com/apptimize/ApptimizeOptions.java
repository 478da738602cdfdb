/*
 * Collects options for the SDK through chained setters that store a value and return the same
 * object; the LogLevel enum lists five log levels.
 */
package com.apptimize;

/**
 * Options an app gives the SDK's lookups.
 */
public class ApptimizeOptions {
    public enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }

    /**
     * Stays null here until setDeviceName is called, and getDeviceName hands back exactly what was
     * stored.
     */
    private String deviceName;

    /** The name this device is shown under; by default its model and the start of its id. */
    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
