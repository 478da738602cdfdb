/*
 * Collects activity lifecycle listeners in a thread-safe list and passes each view event listener
 * straight on to a delegate handler.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForwardingListener implements ListenerRegistry {

    private static final String TAG = ForwardingListener.class.getSimpleName();
    /**
     * Copy-on-write lets listeners be added while another thread iterates the list, without a
     * ConcurrentModificationException.
     */
    final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<ActivityLifecycleListener>();
    private ViewEventHandler delegate;

    @Override
    public void addActivityListener(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addViewEventListener(ViewEventListener listener) {
        // With no delegate set, the view listener is not kept anywhere.
        if (this.delegate != null) {
            this.delegate.handle(listener);
        }
    }

}
