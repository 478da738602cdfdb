/*
 * Holds an optional static TaskMonitor, plus a helper that names a task by its runtime class.
 */
package com.apptimize;

/**
 * Names of tasks, and the monitor told when a task for an activity runs (none by default).
 */
class NameResolver {
    static TaskMonitor taskMonitor;

    interface TaskMonitor {
        void begin(Object task);

        void end();
    }

    static String nameOf(Object task) {
        // Returns the fully qualified class name. A null task throws NullPointerException.
        return task.getClass().getName();
    }
}
