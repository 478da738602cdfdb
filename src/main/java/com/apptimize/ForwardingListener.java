package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForwardingListener implements ResultListener {

    private static final String TAG = ForwardingListener.class.getSimpleName();
    final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<ActivityLifecycleListener>();
    private ViewEventHandler delegate;

    @Override
    public void onResult(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onFailure(ViewEventListener request) {
        if (this.delegate != null) {
            this.delegate.handle(request);
        }
    }

}
