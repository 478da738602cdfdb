package com.apptimize;

class ViewEventListener2 implements ObjectEventCallback {
    final ViewTracker2 outer;

    private ViewEventListener2(ViewTracker2 outer) {
        this.outer = outer;
    }

    @Override
    public void onEvent(Object object, int index) {
        StyleListener state = outer.objectStates.getState(object);
        if (state != null) {
            outer.scheduler.enqueue(new ViewNodeRunnable(this, object, index, state));
            outer.onRefresh();
        }
    }

    ViewEventListener2(ViewTracker2 viewTracker, ApplyConfigRunnable marker) {
        this(viewTracker);
    }
}
