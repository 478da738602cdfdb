package com.apptimize;

public class StringMetric extends VariantValue {

    public StringMetric(long staticHash, double salt, String value3) {
        super(staticHash, salt);
        this.value3 = value3;
    }

    public String getValue() {
        return value3;
    }

    private final String value3;
}
