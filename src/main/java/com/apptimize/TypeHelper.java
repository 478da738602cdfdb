/*
 * Builds identity converters: both directions return the value they are given, and the source and
 * target types are the one class passed in, so a round trip never alters a value.
 */
package com.apptimize;

/**
 * Converters that hand a value on unchanged.
 */
class TypeHelper {
    static boolean debugEnabled = false;

    static <T> Converter<T, T> converterFor(final Class<T> type) {
        return new Converter<T, T>() {
            public T convert(T value) {
                return value;
            }

            public T reverse(T value) {
                return value;
            }

            public Class<T> getSourceType() {
                return type;
            }

            public Class<T> getTargetType() {
                return type;
            }
        };
    }
}
