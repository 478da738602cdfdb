/*
 * A BaseSession that forwards each sent event to the delegate's handler for that event name. All
 * lifecycle callbacks and onEvent are empty. It always reports ready with zero retries. flush only
 * notifies a listener if one has been set.
 */
package com.apptimize;

class SessionAdapter extends BaseSession
{
	private ApptimizeManager delegate;
	private EventListener listener = null;

	public SessionAdapter(ApptimizeManager delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void sendEvent(String eventName, String eventKind, Supplier<Long> version, Object[] args) {
		// The version supplier is ignored; only the kind and args reach the handler.
		delegate.getHandler(eventName)
				.send(eventKind, args);
	}

	@Override
	public void onEvent(String eventName, String eventKind, Supplier<Long> version, Object[] args)
	{
		// does nothing
	}

	@Override
	public boolean isReady(long threadId)
	{
		return true;
	}

	@Override
	public int getRetryCount()
	{
		return 0;
	}

	@Override
	public void setListener(EventListener listener)
	{
		// Replaces any earlier listener. Passing null makes flush a no-op.
		this.listener = listener;
	}

	@Override
	public void flush()
	{
		if(listener != null)
		    listener.onFlush();
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onStop()
	{
	}
}
