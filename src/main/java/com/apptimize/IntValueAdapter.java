/*
 * Converts JSON numbers to Integer and back.
 */
package com.apptimize;

public class IntValueAdapter implements Converter<Number, Integer> {
    @Override
    public Number reverse(Integer value) {
        return value;
    }

    @Override
    public Integer convert(Number number) {
        // intValue truncates, so 2.9 becomes 2, and a long outside the int range wraps around.
        return number.intValue();
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getTargetType() {
        return Integer.class;
    }
}
