/*
 * VariantValue carrying a String payload next to the base timestamp and numeric value.
 */
package com.apptimize;

public class StringMetric extends VariantValue {

    public StringMetric(long timestamp, double value, String stringValue) {
        super(timestamp, value);
        this.stringValue = stringValue;
    }

    public String getValue() {
        return stringValue;
    }

    private final String stringValue;
}
