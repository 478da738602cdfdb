/*
 * Six constants, with INVALID last, naming what a condition's operator compares against.
 */
package com.apptimize;

/**
 * The kind of value a {@link Condition} compares against, decided by its operator.
 */
public enum ValueType {
    VALUE,
    LIST,
    SET,
    GROUP,
    RULE,
    INVALID
}
