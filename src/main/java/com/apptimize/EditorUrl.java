/*
 * Holds one process-wide string, volatile so that a write on one thread is seen by reads on
 * others.
 */
package com.apptimize;

/**
 * The remote editor's address, set by the app with {@link Apptimize#setEditorUrl} ("" when unset).
 */
class EditorUrl {
    static volatile String server = "";

    static String get() {
        return server;
    }
}
