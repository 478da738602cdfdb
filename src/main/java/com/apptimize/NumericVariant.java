package com.apptimize;

/**
 * A VariantValue subclass holding an optional numeric value.
 */
public class NumericVariant extends VariantValue {
    private final Double value;

    public NumericVariant(final long timestamp, final double timingMillis, final Double value) {
        super(timestamp, timingMillis);
        this.value = value;
    }

    public Double getValue() {
        return value;
    }
}
