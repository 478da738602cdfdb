/*
 * Checked exception that carries only a message; callers must declare or catch it.
 */
package com.apptimize;

public class UnsupportedSourceException extends Exception {
    public UnsupportedSourceException(String message) {
        super(message);
    }
}
