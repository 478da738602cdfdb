package com.apptimize;

class NodeTask extends LabeledRunnable {
    final StyleListener owner;
    final PropertyBinder node;

    NodeTask(StyleListener owner, PropertyBinder node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.stop();
    }
}
