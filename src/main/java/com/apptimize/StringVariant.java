package com.apptimize;

/**
 * A VariantValue subclass holding an optional string value.
 */
public class StringVariant extends VariantValue {
    private final String stringValue;

    public StringVariant(final long timestamp, final double timingMillis, final String stringValue) {
        super(timestamp, timingMillis);
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
