package com.apptimize;

import java.util.List;

public class ForwardingListener implements ResultListener {

    private static final String TAG = ForwardingListener.class.getSimpleName();
    private List<ActivityLifecycleListener> events;
    private ViewEventHandler delegate;

    @Override
    public void onResult(ActivityLifecycleListener event) {
        events.add(event);
    }

    @Override
    public void onFailure(ViewEventListener request) {
        if (this.delegate != null) {
            this.delegate.handle(request);
        }
    }

}
