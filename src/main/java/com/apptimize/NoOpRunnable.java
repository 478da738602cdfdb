/*
 * A runnable whose run does nothing, for places that need a task but no work.
 */
package com.apptimize;

class NoOpRunnable extends LabeledRunnable {
    public void run() {
    }
}
