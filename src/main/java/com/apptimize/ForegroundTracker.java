/*
 * Tracks started activities to decide when the app moves between foreground and background, and
 * tells registered listeners. Tracking the first activity moves the state from IDLE to ACTIVE and
 * fires onForeground. Untracking the last one moves ACTIVE to PENDING and schedules the debounced
 * timer for 600 ms. notifyBackground then turns PENDING into IDLE and fires onBackground. An
 * activity tracked while PENDING returns the state to ACTIVE with no callback, so a quick switch
 * between activities reports nothing. The state and the activity set are guarded by this object's
 * lock; listener callbacks run outside it.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundTracker implements ForegroundMonitor {
    private final static String TAG = ForegroundTracker.class.getSimpleName();

    /**
     * Copy-on-write, so the notification loops iterate a snapshot and addListener can run at the
     * same time without locking.
     */
    private List<ListenerWrapper> listeners = new CopyOnWriteArrayList<ListenerWrapper>();
    private LifecycleState state;
    DebouncedRunner timer;
    /**
     * Weakly keyed, so activities are not kept alive here. A collected activity drops out and can
     * make the set look empty.
     */
    private Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private final CacheStore cacheStore;

    public ForegroundTracker(
            final ListenerRegistry registry,
            final ConfigHolder holder,
            final CacheStore cacheStore) {

        timer = new DebouncedRunner(holder.getScheduler(), new TimerCallback(this));

        state = LifecycleState.IDLE;
        this.cacheStore = cacheStore;

        // A null registry is tolerated; in that case no lifecycle forwarder is registered.
        if (registry != null) {
            registry.addActivityListener(new ActivityLifecycleForwarder(this));
        }
    }

    @Override
    public void addListener(ForegroundListener listener) {
        listeners.add(new ListenerWrapper(cacheStore, listener));
    }

    @Override
    public synchronized boolean isIdle() {
        return state == LifecycleState.IDLE;
    }

    final void notifyBackground() {
        boolean notify = false;
        synchronized (this) {
            // Only a pending timer leads to a background callback. A call made in IDLE or ACTIVE,
            // for example after an activity came back, is ignored.
            if (state == LifecycleState.PENDING) {
                state = LifecycleState.IDLE;
                notify = true;
            }
        }
        if (notify) {
            for (ForegroundListener c : listeners) {
                c.onBackground();
            }
        }
    }

    private synchronized void startBackgroundTimer() {
        // Starts the timer from any state other than PENDING or IDLE, such as ACTIVE; otherwise it
        // only logs a warning.
        if (state != LifecycleState.PENDING && state != LifecycleState.IDLE) {
            state = LifecycleState.PENDING;
            timer.scheduleLater(600L);
        }else{
            Logger.warn(TAG, messages[1]);
        }
    }

    private void dispatchActivityStarted(Activity activity) {
        boolean forward = false;
        synchronized (this) {
            switch (state) {
            case ACTIVE:
                Logger.warn(TAG, messages[0]);
                break;
            case PENDING:
                // Back before the timer ran out: no notification needed.
                state = LifecycleState.ACTIVE;
                break;
            case IDLE:
                state = LifecycleState.ACTIVE;
                forward = true;
                break;
            }
        }

        if (forward) {
            for (ForegroundListener c : listeners) {
                c.onForeground(activity);
            }
        }
    }

    final void trackActivity(Activity activity) {
        boolean firstActivity;
        synchronized (this) {
            // Emptiness is read before adding, so only the step from zero activities dispatches.
            // Re-adding an activity that is already tracked leaves the state alone.
            firstActivity = activities.isEmpty();
            activities.add(activity);
        }

        if (firstActivity) {
            dispatchActivityStarted(activity);
        }
    }

    final void untrackActivity(Activity activity) {
        boolean lastActivity;
        synchronized (this) {
            // Untracking an activity that was never tracked, or untracking it twice, returns early
            // so the timer is not started again.
            if (!activities.contains(activity)) {
                return;
            }
            activities.remove(activity);
            lastActivity = activities.isEmpty();
        }
        if (lastActivity) {
            startBackgroundTimer();
        }
    }


    /**
     * Warning texts used above. They are built once at class load by XORing each character with a
     * key chosen by its position modulo 5, then interned.
     */
    private static final String[] messages;
    static {
        String[] decoded = new String[2];
        String[] encoded = {"", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 29;
                    break;
                }
                chars[position] ^= key;
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
    }
}
