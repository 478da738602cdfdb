/*
 * Checked exception carrying only a message; Binding.setValue throws it for a value of the wrong
 * type.
 */
package com.apptimize;

public class BindingException extends Exception {
    public BindingException(String message) {
        super(message);
    }
}
