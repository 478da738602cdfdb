/*
 * Reads the tracker through its owner when it runs, so it uses the states and match tree current
 * at that time and applies that one tree to every state.
 */
package com.apptimize;

/**
 * Matches every tracked screen against the updated rules.
 */
class ApplyChangesRunnable extends LabeledRunnable {
    final ApplyConfigRunnable owner;

    ApplyChangesRunnable(ApplyConfigRunnable owner) {
        this.owner = owner;
    }

    public void run() {
        for (ScreenState state : owner.screenTracker.getAllStates()) {
            state.apply(owner.screenTracker.matchTree);
        }
    }
}
