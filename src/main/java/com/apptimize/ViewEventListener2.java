package com.apptimize;

class ViewEventListener2 implements ObjectEventCallback {
    final ViewTracker2 outer;

    private ViewEventListener2(ViewTracker2 outer) {
        this.outer = outer;
    }

    @Override
    public void onEvent(Object view, int eventType) {
        StyleListener config = outer.objectStates.getState(view);
        if (config != null) {
            outer.scheduler.enqueue(new ViewNodeRunnable(this, view, eventType, config));
            outer.onRefresh();
        }
    }

    ViewEventListener2(ViewTracker2 viewTracker, ApplyConfigRunnable marker) {
        this(viewTracker);
    }
}
