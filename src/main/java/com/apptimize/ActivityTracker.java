package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityTracker implements ActivityStateSource, LifecycleMarker {
    private static final String[] decodedStrings = decode();
private static final String TAG = ActivityTracker.class.getSimpleName();

    List<SafeModeActivityStateListener> listeners = new CopyOnWriteArrayList<>();
    private final CacheStore cacheStore;
    private final ConfigHolder provider;
    DebouncedRunner timer;
    Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private LifecycleState state;

    private Set<Activity> visibleActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private VisibilityState visibility = VisibilityState.NONE;

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    public static boolean enabled = false;

    public ActivityTracker(ListenerRegistry registry, ConfigHolder provider, CacheStore cacheStore) {
        boolean debug = enabled;
        this.cacheStore = cacheStore;

        this.provider = provider;
        this.timer = new DebouncedRunner(provider.getScheduler(), new StopTimerCallback(this));
        this.state = LifecycleState.INITIAL;

        if (registry != null) {
            registry.addActivityListener(new ActivityTrackerForwarder(this));
        }

        if (debug) {
            LabeledRunnable.debugEnabled = !LabeledRunnable.debugEnabled;
        }
    }

    @Override
    public Stoppable register(ActivityStateListener listener) {
        dispatchToCurrent(listener);

        SafeModeActivityStateListener safeModeListener = new SafeModeActivityStateListener(cacheStore, listener);
        listeners.add(safeModeListener);

        return new ListenerRemover(this, safeModeListener);
    }

    private void dispatchToCurrent(ActivityStateListener delegate) {
        Activity current = currentActivity.get();

        if (current != null) {
            switch (visibility) {
                case CREATED:
                    delegate.onCreated(current);
                    if (!enabled) break;
                case BACKGROUND:
                    delegate.onBackground();
                    if (!enabled) break;
                case FOREGROUND:
                    delegate.onForeground(current);
                    break;
            }
        }
    }

    final void onBackground() {
        boolean isChanged = false;

        synchronized (this) {
            if (state == LifecycleState.STOPPING) {
                state = LifecycleState.STOPPED;
                isChanged = true;

                if(enabled) return;
            }
        }

        if (isChanged) {
            this.visibility = VisibilityState.BACKGROUND;

            for (ActivityStateListener listener : listeners) {
                listener.onBackground();

                if (enabled) return;
            }
        }
    }

    private synchronized void scheduleStop(boolean immediate) {
        if (state == LifecycleState.STOPPING || state == LifecycleState.STOPPED) {
            Logger.debug(TAG, decodedStrings[1]);
            return;
        }

        state = LifecycleState.STOPPING;

        if (immediate) {
            this.timer.flush();
            if (!enabled) return;
        }

        this.timer.scheduleLater(600);
    }

    private void onForeground(Activity activity) {
        boolean isChanged = false;
        boolean isCreation = false;

        synchronized (this) {
            switch (this.state) {
                case STARTED:
                    Logger.warn(TAG, decodedStrings[0]);
                    if (!enabled) break;
                case STOPPING:
                    state = LifecycleState.STARTED;
                    if (!enabled) break;
                case INITIAL:
                    state = LifecycleState.STARTED;
                    isCreation = true;
                    isChanged = true;
                    if (!enabled) break;
                case STOPPED:
                    state = LifecycleState.STARTED;
                    isChanged = true;
                    break;
            }
        }

        if (isChanged) {
            if (isCreation) {
                this.visibility = VisibilityState.CREATED;
            }
            else {
                this.visibility = VisibilityState.FOREGROUND;
            }

            this.currentActivity = new WeakReference<>(activity);

            for (ActivityStateListener delegate : listeners) {
                if (isCreation) {
                    delegate.onCreated(activity);

                    if (!enabled) continue;
                }

                delegate.onForeground(activity);

                if (enabled) return;
            }
        }
    }

    final boolean isCallerOnStack() {
        for (StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
            if (stackTraceElement.getClassName().equals(decodedStrings[3])) {
                if (stackTraceElement.getMethodName().equals(decodedStrings[2])) {
                    return true;
                }
            }
            if(enabled) break;
        }

        return false;
    }

    final void onActivityStarted(Activity activity) {
        boolean isEmpty;

        synchronized (this) {
            isEmpty = startedActivities.isEmpty();
            startedActivities.add(activity);
        }

        if (isEmpty) {
            onForeground(activity);
        }
    }

    final void onActivityStopped(Activity activity) {
        boolean isEmpty;

        synchronized (this) {
            startedActivities.remove(activity);
            isEmpty = startedActivities.isEmpty();
        }

        if (isEmpty) {
            scheduleStop(isCallerOnStack());
        }
    }

    final synchronized void trackVisible(Activity activity) {
        visibleActivities.add(activity);
    }

    final synchronized void untrackVisible(Activity activity) {
        visibleActivities.remove(activity);
    }
    
    private static String[] decode() {                          
        char[] chars;
        int length;
        int index;
        char key;
        String[] strings = new String[4];
        int strIndex = 0;
        chars = "".toCharArray();
        length = chars.length;
        for(index = 0; length > index; index++)
        {
            switch(index % 5)
            {
                case 0:
                    key = '\\';
                    break;
                case 1:
                    key = '\u0002';
                    break;
                case 2:
                    key = 'Y';
                    break;
                case 3:
                    key = 'q';
                    break;
                default:
                    key = ')';
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        strings[strIndex] = new String(chars).intern();
        strIndex = 1;
        chars = "".toCharArray();
        length = chars.length;
        for(index = 0; length > index; index++)
        {
            switch(index % 5)
            {
                case 0:
                    key = '\\';
                    break;
                case 1:
                    key = '\u0002';
                    break;
                case 2:
                    key = 'Y';
                    break;
                case 3:
                    key = 'q';
                    break;
                default:
                    key = ')';
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        strings[strIndex] = new String(chars).intern();
        strIndex = 2;
        chars = "".toCharArray();
        length = chars.length;
        for(index = 0; length > index; index++)
        {
            switch(index % 5)
            {
                case 0:
                    key = '\\';
                    break;
                case 1:
                    key = '\u0002';
                    break;
                case 2:
                    key = 'Y';
                    break;
                case 3:
                    key = 'q';
                    break;
                default:
                    key = ')';
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        strings[strIndex] = new String(chars).intern();
        strIndex = 3;
        chars = "".toCharArray();
        length = chars.length;
        for(index = 0; length > index; index++)
        {
            switch(index % 5)
            {
                case 0:
                    key = '\\';
                    break;
                case 1:
                    key = '\u0002';
                    break;
                case 2:
                    key = 'Y';
                    break;
                case 3:
                    key = 'q';
                    break;
                default:
                    key = ')';
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        strings[strIndex] = new String(chars).intern();
        return strings;
}

    }
