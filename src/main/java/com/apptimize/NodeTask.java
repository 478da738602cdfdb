package com.apptimize;

class NodeTask extends LabeledRunnable {
    final ServerBackedBinder owner;
    final PropertyBinder node;

    NodeTask(ServerBackedBinder serverBacked, PropertyBinder serverBackedNode) {
        owner = serverBacked;
        node = serverBackedNode;
    }

    @Override
    public void run() {
        node.stop();
    }
}
