/*
 * Both methods key a class by its fully qualified name; describe does not use its ConfigHolder
 * argument.
 */
package com.apptimize;

/**
 * Keys named after classes.
 */
class ClassKeys {
    static String keyFor(Class<?> type) {
        return type.getName();
    }

    static String describe(ConfigHolder context, Class<?> type) {
        return keyFor(type);
    }
}
