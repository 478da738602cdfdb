package com.apptimize;

public interface ResultListener
{
	void addActivityListener(ActivityLifecycleListener listener);
	void addViewEventListener(ViewEventListener listener);
}
