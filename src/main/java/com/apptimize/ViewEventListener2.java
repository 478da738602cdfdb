package com.apptimize;

class ViewEventListener2 implements ObjectEventCallback {
    final ViewTracker2 outer;

    private ViewEventListener2(ViewTracker2 outer) {
        this.outer = outer;
    }

    @Override
    public void onEvent(Object view, int eventType) {
        StyleListener config = outer.listenerRegistry.findListener(view);
        if (config != null) {
            outer.taskQueue.enqueue(new ViewNodeRunnable(this, view, eventType, config));
            outer.updateTrigger.trigger();
        }
    }

    ViewEventListener2(ViewTracker2 viewTracker, ApplyConfigRunnable marker) {
        this(viewTracker);
    }
}
