/*
 * Typed accessor pair for one property V on view type T; either direction may throw
 * BindingException, and getViewClass tells which views it fits.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Reads and writes one property of a view class.
 */
public interface ViewProperty<V, T> {
    Class<T> getViewClass();

    /** The setter that app code calls, for hooking. */
    Method getSetterMethod() throws NoSuchMethodException;

    void setValue(T view, V value) throws BindingException;

    V getValue(T view) throws BindingException;
}
