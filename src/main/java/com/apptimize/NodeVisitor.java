package com.apptimize;

import java.util.Map;

/**
 * Visitor for the nodes of a {@link Snapshot}.
 */
public interface NodeVisitor {
    void visit(int index, Snapshot snapshot, ConfigSnapshot config,
             Map<Integer, Integer> differences);
}
