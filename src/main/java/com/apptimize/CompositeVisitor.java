package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class CompositeVisitor extends TreeOperation {
    private final TreeElement root;
    private final List<AbstractStack<?, ?>> visitors = new ArrayList<>();

    public CompositeVisitor(TreeElement root) {
        this.root = root;
    }

    public CompositeVisitor addVisitor(AbstractStack<?, ?> visitor) {
        visitors.add(visitor);
        return this;
    }

    @Override
    public void accept(final NodeVisitor visitor) {
        int debugLevel = AbstractStack.debugLevel;
        for (final AbstractStack<?, ?> tv : visitors) {
            tv.push(visitor);
            if (debugLevel != 0) {
                break;
            }
        }
        visitor.visit(root);

        final List<NodeVisitor> children = visitor.getChildren();
        for (final NodeVisitor tn : children) {
            tn.visit(this);
            if (debugLevel != 0) {
                break;
            }
        }

        for (final AbstractStack<?, ?> tv : visitors) {
            tv.pop(visitor);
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
