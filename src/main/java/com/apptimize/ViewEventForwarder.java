/*
 * Passes view listener callbacks on to a ScreenTracker. Added, removed and activity events go
 * straight through and changes are ignored. View events go on only for a non-null view, together
 * with the object's index in the registry's object tracker.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class ViewEventForwarder implements ViewEventListener
{
    final ScreenTracker owner;
    
    private ViewEventForwarder(final ScreenTracker owner) {
        this.owner = owner;
    }
    
    @Override
    public void onActivityEvent(final Object o, final Activity activity) {
        this.owner.onObjectActivity(o, activity);
    }
    
    @Override
    public void onObjectRemoved(final Object o) {
        this.owner.onObjectRemoved(o);
    }
    
    @Override
    public void onObjectChanged(final Object o) {
    }
    
    @Override
    public void onViewEvent(final Object o, final View view) {
        // With a null view the event is dropped, so the owner never gets a null view.
        if (view != null) {
            this.owner.onObjectViewChanged(o, view, this.owner.trackerRegistry.getObjectTracker().indexOf(o));
        }
    }
    
    @Override
    public void onObjectAdded(final Object o) {
        this.owner.onObjectAdded(o);
    }
    
    /**
     * Ignores its second argument and only calls the private constructor.
     */
    ViewEventForwarder(final ScreenTracker owner, final ApplyConfigRunnable unused) {
        this(owner);
    }
}
