package com.apptimize;

import android.view.View;

class FragmentViewRunnable extends LabeledRunnable {
    final ScreenTracker viewTracker;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;
    FragmentViewRunnable(ScreenTracker viewTracker, Object fragment, View root, Integer pageAdapterPosition) {
        super();
        this.viewTracker = viewTracker;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
     }
    public void run() {
        viewTracker.trackerRegistry.getObjectTracker().track(fragment);
        Boolean visible = viewTracker.objectVisibility.get(fragment);
        if ((viewTracker.requireExplicit) && (visible == null || (!visible.booleanValue()))) {
            viewTracker.getObjectBindings(fragment, pageAdapterPosition);
            viewTracker.attachLayoutListeners(null, root);
            return;
        }
        viewTracker.attachLayoutListeners(viewTracker.getObjectState(fragment, root, pageAdapterPosition), root);
     }
 }
