/*
 * Keeps one screen's selector, a weak reference to its root view, and the match tree it was last
 * given. The first apply that finds the view still alive builds the root PropertyBinder through
 * the tracker registry. update, toJson and collect pass through to that binder and do nothing, or
 * give empty JSON, until it exists. getRoot matches the selector against the stored tree,
 * resolving attributes from the root view.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The root state of an activity, fragment or object: the selector of the screen, and the tracker of its root view,
 * matched against the rules that match the screen.
 */
class ScreenState implements ExperimentNode {
    private PropertyBag key;
    private final WeakReference<View> rootView;
    private final ViewTrackerRegistry trackerRegistry;
    private MatchTree tree;
    private PropertyBinder root;

    private ScreenState(PropertyBag key, View rootView, MatchTree tree, ViewTrackerRegistry trackerRegistry) {
        this.key = key;
        // Weak, so a screen state never keeps its view alive; rootView.get() can return null
        // later.
        this.rootView = new WeakReference<View>(rootView);
        this.tree = tree;
        this.trackerRegistry = trackerRegistry;
    }

    static ScreenState forActivity(Activity activity, MatchTree tree, ViewTrackerRegistry trackerRegistry) {
        return new ScreenState(PropertyBagFactory.create("", activity.getClass(), null),
                activity.getWindow().getDecorView(), tree, trackerRegistry);
    }

    static ScreenState forFragment(ValueWrapper fragment, Activity activity, View view, MatchTree tree, ViewTrackerRegistry trackerRegistry) {
        return new ScreenState(PropertyBagFactory.create("", fragment.getValue().getClass(), activity.getClass()),
                view, tree, trackerRegistry);
    }

    static ScreenState forObject(Object object, View view, Integer index, MatchTree tree, ViewTrackerRegistry trackerRegistry) {
        return new ScreenState(PropertyBagFactory.createIndexed("", object.getClass(), null, index), view, tree, trackerRegistry);
    }

    /** Matches the root view's tree against the rules; tracks the root view the first time. */
    void apply(MatchTree tree) {
        this.tree = tree;
        // Once a binder exists, later calls only store the new tree and call release on the
        // binder; they never build a second binder.
        if (root != null) {
            root.release();
            return;
        }
        View view = rootView.get();
        // If the view has already been collected, no binder is made, and the next apply tries
        // again.
        if (view != null) {
            root = trackerRegistry.createChild(view, this, null);
        }
    }

    /** Takes the object's selector with its index, and matches again. */
    void attach(PropertyBag key, MatchTree tree) {
        this.key = key;
        apply(tree);
    }

    @Override
    public JSONObject toJson() {
        return root == null ? new JSONObject() : root.toJson();
    }

    @Override
    public List<PropertyBag> getItems() {
        // A new mutable list on every call, so callers can change it without touching key.
        return new ArrayList<PropertyBag>(Collections.singletonList(key));
    }

    @Override
    public void update(boolean onConfigurationAction, Set<ExperimentNode> updatedFeatures) {
        if (root != null) {
            root.update(onConfigurationAction, updatedFeatures);
        }
    }

    @Override
    public MatchTree getRoot() {
        // Uses the tree from the last apply or attach, or the one from construction before those.
        // If the view is gone, the resolver receives null.
        return tree.match(key, new ViewAttributeResolver(trackerRegistry.getBindings(), rootView.get(),
                Collections.<Binding<?, ?, ?>, Object>emptyMap()));
    }

    @Override
    public void collect(Set<ExperimentNode> nodes) {
        if (root != null) {
            // The root binder goes into the set before its descendants are collected into the same
            // set.
            nodes.add(root);
            root.collect(nodes);
        }
    }
}
