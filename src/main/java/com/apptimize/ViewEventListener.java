/*
 * Callbacks for objects being added, removed or changed, and for an object being linked to a view
 * or an activity.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public interface ViewEventListener
{
    void onObjectAdded(final Object object);
    
    void onObjectRemoved(final Object object);
    
    void onObjectChanged(final Object object);
    
    void onViewEvent(final Object object, final View view);
    
    void onActivityEvent(final Object object, final Activity activity);
}
