/*
 * VariantValue carrying an Integer payload, which may be null, next to the base timestamp and
 * numeric value.
 */
package com.apptimize;

public class IntegerMetric extends VariantValue {

    public IntegerMetric(long timestamp, double value, Integer integerValue) {
        super(timestamp, value);
        this.integerValue = integerValue;
    }

    public Integer getValue() {
        return integerValue;
    }

    private final Integer integerValue;
}
