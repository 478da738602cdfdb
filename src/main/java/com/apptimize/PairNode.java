/*
 * Applies two tree elements to the same node, always first then second, so the second sees any
 * effect of the first.
 */
package com.apptimize;

public class PairNode extends TreeOperation {
    protected TreeElement first;
    protected TreeElement second;

    public PairNode(TreeElement first, TreeElement second) {
        super();
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(final ConfigNode node) {
        first.accept(node);
        second.accept(node);
    }
}
