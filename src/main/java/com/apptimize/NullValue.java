package com.apptimize;

/**
 * The value of a property set to JSON null.
 */
public class NullValue {
}
