/*
 * A message-only subtype of BindingException, so code that catches BindingException also catches
 * this.
 */
package com.apptimize;

/**
 * A binding that has nothing to do.
 */
public class NoOpException extends BindingException {
    public NoOpException(String message) {
        super(message);
    }
}
