/*
 * Counts the non-null arguments. For example, count(a, null, b) returns 2, and count() returns 0.
 */
package com.apptimize;

class NonNullCounter {
    static int count(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }
}
