/*
 * Mutable box with one package-visible Object field, which is null until something assigns it.
 */
package com.apptimize;

/**
 * A cached value that can be reset.
 */
class CacheHolder {
    Object cached;
}
