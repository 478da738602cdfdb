/*
 * Checked exception for a reply body that cannot be read as JSON.
 */
package com.apptimize;

public class JsonReadException extends Exception {
    public JsonReadException(String message) {
        super(message);
    }
}
