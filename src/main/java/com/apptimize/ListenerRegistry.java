/*
 * Accepts listeners for activity lifecycle events and for view events.
 */
package com.apptimize;

public interface ListenerRegistry
{
	void addActivityListener(ActivityLifecycleListener listener);
	void addViewEventListener(ViewEventListener listener);
}
