package com.apptimize;

class ObjectIndexListener implements ObjectEventCallback {
    final ScreenTracker outer;

    private ObjectIndexListener(ScreenTracker outer) {
        this.outer = outer;
    }

    @Override
    public void onEvent(Object object, int index) {
        ScreenState state = outer.objectStates.getState(object);
        if (state != null) {
            outer.scheduler.enqueue(new ViewNodeRunnable(this, object, index, state));
            outer.onRefresh();
        }
    }

    ObjectIndexListener(ScreenTracker viewTracker, ApplyConfigRunnable marker) {
        this(viewTracker);
    }
}
