package com.apptimize;

/**
 * A supplier whose value is worked out anew, on the caller's thread, at each call of get().
 */
abstract class ThreadSafeSupplier<T> implements Supplier<T> {
}
