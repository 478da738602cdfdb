package com.apptimize;

import android.app.Activity;
import android.view.View;

public interface ViewEventListener
{
    void onObjectAdded(final Object p0);
    
    void onObjectRemoved(final Object p0);
    
    void onObjectChanged(final Object p0);
    
    void onViewEvent(final Object p0, final View p1);
    
    void onActivityEvent(final Object p0, final Activity p1);
}
