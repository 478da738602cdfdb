/*
 * One generic no-argument method that returns a value of type T.
 */
package com.apptimize;

/**
 * Supplies a value when asked.
 */
public interface Supplier<T> {
    T get();
}
