/*
 * Walks a ConfigNode tree depth first, applying the root TreeElement to each node visited. A list
 * of stacks is pushed on entering each node and popped on leaving it, after its children are done,
 * so the pushes and pops on each stack nest like the tree.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class CompositeVisitor extends TreeOperation {
    private final TreeElement root;
    private final List<AbstractStack<?, ?>> visitors = new ArrayList<>();

    public CompositeVisitor(TreeElement root) {
        this.root = root;
    }

    /**
     * Stacks are pushed and popped in the order added; returns this so calls can be chained.
     */
    public CompositeVisitor addVisitor(AbstractStack<?, ?> visitor) {
        visitors.add(visitor);
        return this;
    }

    @Override
    public void accept(final ConfigNode node) {
        int debugLevel = AbstractStack.debugLevel;
        for (final AbstractStack<?, ?> visitor : visitors) {
            visitor.push(node);
            if (debugLevel != 0) {
                break;
            }
        }
        root.accept(node);

        final List<ConfigNode> children = node.getChildren();
        for (final ConfigNode child : children) {
            accept(child);
            if (debugLevel != 0) {
                break;
            }
        }

        for (final AbstractStack<?, ?> visitor : visitors) {
            visitor.pop(node);
            if (debugLevel != 0) {
                break;
            }
        }

        if (LabeledRunnable.debugEnabled) {
            debugLevel++;
            AbstractStack.debugLevel = debugLevel;
        }
    }
}
