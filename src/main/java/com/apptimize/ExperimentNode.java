/*
 * Contract for a node that serializes to JSON, exposes its property bags and root match tree,
 * updates itself, and fills a caller-supplied set through collect.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface ExperimentNode {
    JSONObject toJson();

    List<PropertyBag> getItems();

    void update(final boolean onConfigurationAction, final Set<ExperimentNode> updatedFeatures);

    MatchTree getRoot();

    void collect(final Set<ExperimentNode> nodes);
}
