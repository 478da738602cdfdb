package com.apptimize;

public interface ResultListener
{
	void onResult(ActivityLifecycleListener unboundListener);
	void onFailure(ViewEventListener error);
}
