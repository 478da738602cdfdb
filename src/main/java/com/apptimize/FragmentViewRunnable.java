/*
 * Registers a fragment with the object tracker, then attaches layout listeners to its root view.
 * When the tracker requires explicit visibility and the fragment is not marked visible (a missing
 * entry counts as not visible), it only fetches the fragment's bindings and attaches the listeners
 * with a null state. Otherwise the listeners receive the fragment's computed object state.
 */
package com.apptimize;

import android.view.View;

class FragmentViewRunnable extends LabeledRunnable {
    final ScreenTracker screenTracker;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;
    FragmentViewRunnable(ScreenTracker screenTracker, Object fragment, View root, Integer pageAdapterPosition) {
        super();
        this.screenTracker = screenTracker;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
     }
    public void run() {
        screenTracker.trackerRegistry.getObjectTracker().track(fragment);
        Boolean visible = screenTracker.objectVisibility.get(fragment);
        if ((screenTracker.requireExplicit) && (visible == null || (!visible.booleanValue()))) {
            screenTracker.getObjectBindings(fragment, pageAdapterPosition);
            screenTracker.attachLayoutListeners(null, root);
            return;
        }
        screenTracker.attachLayoutListeners(screenTracker.getObjectState(fragment, root, pageAdapterPosition), root);
     }
 }
