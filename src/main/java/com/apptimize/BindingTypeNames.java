/*
 * Static holder of constant strings and of two mutable switches, includeDescriptor and
 * recordStates, which are plain static fields starting false and are changed only by assignment
 * elsewhere.
 */
package com.apptimize;

/**
 * The value type names that bindings describe themselves with (hidden), the type of a source warning, and two
 * switches for view descriptions and setter recording (off).
 */
class BindingTypeNames {
    static final String enabled = "";
    static final String INTEGER = "";
    static final String NUMERIC = "";
    static final String BOOLEAN = "";
    static final String DEFAULT = "";
    static final String SOURCE_WARNING = "";

    static boolean includeDescriptor = false;
    static boolean recordStates = false;
}
