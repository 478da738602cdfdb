/*
 * Holds a single static session for the whole process, which stays null until something assigns
 * it.
 */
package com.apptimize;

/**
 * The session told when a task runs on an activity (none by default).
 */
class AppRuntime {
    static Session session;

    interface Session {
        void schedule(Runnable task);

        void flush();
    }
}
