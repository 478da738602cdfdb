/*
 * An unchecked exception that carries only a message, so methods that throw it need not declare
 * it.
 */
package com.apptimize;

public class MissingValueException extends RuntimeException {
    public MissingValueException(String message) {
        super(message);
    }
}
