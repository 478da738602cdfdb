/*
 * Abstract contract for a session: lifecycle hooks onStart, onPause, onResume and onStop;
 * sendEvent and onEvent, each carrying a name, an action, a version supplier and arguments; plus
 * flush, a readiness check per thread id, a retry count and a listener.
 */
package com.apptimize;

/**
 * How the manager hands on calls bound by name: {@link SessionAdapter} before the start, {@link ServiceScheduler} after.
 */
abstract class BaseSession {
    abstract void onStart();

    abstract void sendEvent(String name, String action, Supplier<Long> version, Object[] args);

    abstract void onEvent(String name, String action, Supplier<Long> version, Object[] args);

    abstract boolean isReady(long threadId);

    abstract int getRetryCount();

    abstract void setListener(EventListener listener);

    abstract void flush();

    abstract void onPause();

    abstract void onResume();

    abstract void onStop();
}
