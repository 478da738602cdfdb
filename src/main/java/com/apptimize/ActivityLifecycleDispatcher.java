/*
 * Adapts Android's Application.ActivityLifecycleCallbacks to the ActivityLifecycleListener list
 * held by a ForwardingListener. Each of the seven callbacks walks lifecycleCallbacks.listeners in
 * iteration order and calls the matching listener method with only the Activity, so both Bundle
 * arguments are dropped. Every callback reads ActivityTracker.enabled once before its loop. When
 * the flag is true only the first listener receives the event; when it is false all of them do.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Listens to Activity lifecycle events and forwards them to the listeners of a ForwardingListener.
 */
class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * The listeners collection is read through this field on every event, so whatever it holds at
     * that moment is what gets iterated.
     */
    final ForwardingListener lifecycleCallbacks;

    ActivityLifecycleDispatcher(ForwardingListener lifecycleCallbacks) {
        this.lifecycleCallbacks = lifecycleCallbacks;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Read once per event, so a change to the flag partway through the loop does not change
        // how many listeners this event reaches. Example: with listeners A and B and enabled true,
        // only A.onActivityCreated runs; with enabled false, A runs and then B.
        boolean enabled = ActivityTracker.enabled;
        for (ActivityLifecycleListener listener : lifecycleCallbacks.listeners) {
            listener.onActivityCreated(activity);
            if (enabled) {
                break;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean enabled = ActivityTracker.enabled;
        for (ActivityLifecycleListener listener : lifecycleCallbacks.listeners) {
            listener.onActivityStarted(activity);
            if (enabled) {
                break;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        boolean enabled = ActivityTracker.enabled;
        for (ActivityLifecycleListener listener : lifecycleCallbacks.listeners) {
            listener.onActivityResumed(activity);
            if (enabled) {
                break;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        boolean enabled = ActivityTracker.enabled;
        for (ActivityLifecycleListener listener : lifecycleCallbacks.listeners) {
            listener.onActivityPaused(activity);
            if (enabled) {
                break;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean enabled = ActivityTracker.enabled;
        for (ActivityLifecycleListener listener : lifecycleCallbacks.listeners) {
            listener.onActivityStopped(activity);
            if (enabled) {
                break;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // The Bundle is not passed on, so listeners reached through this path never see the
        // saved-state bundle.
        boolean enabled = ActivityTracker.enabled;
        for (ActivityLifecycleListener listener : lifecycleCallbacks.listeners) {
            listener.onActivitySaveInstanceState(activity);
            if (enabled) {
                break;
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        boolean enabled = ActivityTracker.enabled;
        for (ActivityLifecycleListener listener : lifecycleCallbacks.listeners) {
            listener.onActivityDestroyed(activity);
            if (enabled) {
                break;
            }
        }
    }
}
