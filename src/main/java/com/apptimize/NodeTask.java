/*
 * Runnable whose run stops the given PropertyBinder node, and which also holds its owning
 * ScreenState.
 */
package com.apptimize;

class NodeTask extends LabeledRunnable {
    final ScreenState owner;
    final PropertyBinder node;

    NodeTask(ScreenState owner, PropertyBinder node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.stop();
    }
}
