/*
 * A node of a visitor-style tree: accept lets a predicate inspect the node by its own type, and
 * getChildren returns the nodes below it for a walk.
 */
package com.apptimize;

import java.util.List;

/**
 * A node of the experiment config tree; {@link #accept} hands it to a predicate under its own type.
 */
public interface ConfigNode {
    boolean accept(EventPredicate predicate);

    List<ConfigNode> getChildren();
}
