package com.apptimize;

class NodeTask extends LabeledRunnable {
    final StyleListener owner;
    final PropertyBinder node;

    NodeTask(StyleListener serverBacked, PropertyBinder serverBackedNode) {
        owner = serverBacked;
        node = serverBackedNode;
    }

    @Override
    public void run() {
        node.stop();
    }
}
