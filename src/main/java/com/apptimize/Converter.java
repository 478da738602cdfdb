/*
 * Converts a value between a source and a target type in both directions, exposing both types so
 * callers can check a value before converting it.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Converts a value of a source type into a target type and back.
 */
public interface Converter<S, T> {
    T convert(S value) throws JSONException;

    S reverse(T value) throws JSONException;

    Class<S> getSourceType();

    Class<? extends T> getTargetType();
}
