package com.apptimize;

public class IntegerMetric extends VariantValue {

    public IntegerMetric(long staticHash, double salt, Integer value2) {
        super(staticHash, salt);
        this.value2 = value2;
    }

    public Integer getValue() {
        return value2;
    }

    private final Integer value2;
}
