package com.apptimize;

/**
 * An owner of stored state, called back by its AttributeStore and by the calls bound to it.
 */
public interface ChangeCallback {
    /** Loads the state from storage again. */
    void reload();

    /** Schedules the state to be saved. */
    void scheduleSave();

    /** The state has been saved. */
    void notifyChanged();

    /** The version of the state, sent with a change. */
    Supplier<Long> version();
}
