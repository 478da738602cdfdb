package com.apptimize;

import android.view.View;

class FragmentViewRunnable extends LabeledRunnable {
    final ViewTracker2 viewTracker;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;
    FragmentViewRunnable(ViewTracker2 param1, Object param2, View param3, Integer param4) { 
        super();
        this.viewTracker = param1;
        this.fragment = param2;
        this.root = param3;
        this.pageAdapterPosition = param4;
     }
    public void run() { 
        viewTracker.listener.getObjectTracker().track(fragment);
        Boolean visible = ((Boolean) viewTracker.objectVisibility.get(fragment));
        if ((viewTracker.requireExplicit) && (visible == null || (!visible.booleanValue()))) {
            viewTracker.getObjectListeners(fragment, pageAdapterPosition);
            viewTracker.attachLayoutListeners(null, root);
            return;
        }
        viewTracker.attachLayoutListeners(viewTracker.getObjectState(fragment, root, pageAdapterPosition), root);
     }
 }
