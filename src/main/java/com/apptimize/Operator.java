/*
 * An enum of condition operators with a lookup by name.
 */
package com.apptimize;

/**
 * The operators of a targeting {@link Condition}; {@link #toString()} is the name a rule carries.
 */
public enum Operator {
    EQUALS,
    NOT_EQUALS,
    MATCHES,
    NOT_MATCHES,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    IS_TRUE,
    IN,
    NOT_IN,
    INTERSECTS,
    AND,
    OR,
    NOT,
    IS_NULL,
    IS_NOT_NULL,
    IS_UNSET,
    IS_SET,
    HAS_KEY,
    LACKS_KEY,
    IS_KNOWN_OPERATOR,
    IS_UNKNOWN_OPERATOR,
    UNKNOWN;

    /**
     * @return the operator with the given name, or {@link #UNKNOWN}
     */
    public static Operator fromString(String name) {
        // A linear scan that compares each constant's toString, which is its declared name because
        // it is not overridden. Null or unmatched names give UNKNOWN: for example, "IN" gives IN,
        // but "in" gives UNKNOWN.
        for (Operator operator : values()) {
            if (operator.toString().equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }
}
