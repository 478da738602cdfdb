/*
 * Interface exposing two boolean states: whether something is enabled, and whether it is active.
 */
package com.apptimize;

public interface ToggleState {
    public boolean isEnabled();

    boolean isActive();

}
