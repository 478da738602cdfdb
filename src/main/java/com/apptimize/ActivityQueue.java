/*
 * Holds a first-in first-out queue of tasks and hands them out only to the activity recorded as
 * current, so queued work waits until that activity is set. Every method synchronizes on the queue
 * instance, so threads share one consistent view of the current activity and the pending tasks.
 */
package com.apptimize;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

class ActivityQueue {
    final EventScheduler scheduler;
    private final Queue<ActivityTask> pending;
    private Activity currentActivity;

    ActivityQueue(EventScheduler scheduler) {
        this.scheduler = scheduler;
        pending = new LinkedList<>();
    }

    public synchronized void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public synchronized void clearActivity(Activity activity) {
        // Compared by identity, so clearing an activity that has already been replaced leaves the
        // newer one in place.
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    public synchronized void enqueue(ActivityTask task) {
        pending.add(task);
    }

    public synchronized ActivityTask dequeue(Activity forActivity) {
        // A null argument matches while no activity is set; in every other mismatch null is
        // returned and the task stays queued.
        if (forActivity == currentActivity && !pending.isEmpty()) {
            return pending.remove();
        }

        return null;
    }

    public synchronized Activity getCurrentActivity() {
        return currentActivity;
    }
}
