/*
 * Checked exception that carries only a message string.
 */
package com.apptimize;

public class HierarchyException extends Exception {
    public HierarchyException(String message) {
        super(message);
    }
}
