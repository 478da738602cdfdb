/*
 * Three paths reach the main thread. ActivityTasks wait in an ActivityQueue and run when an
 * activity is current or attaches. Plain runnables are posted to a handler on the main looper,
 * directly or through a DeferredRunnable. Value changes gather in a locked list that a view-posted
 * runnable drains. The check methods throw IllegalStateException when called from the wrong thread
 * or for an activity that is not current.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the SDK's work on the main thread: work for the current activity (through an ActivityQueue), posted work,
 * and value changes that wait for their views. The current activity is the page the app shows.
 */
class EventScheduler implements PageSource {
    static final String TAG = EventScheduler.class.getSimpleName();

    /**
     * Bound to the main looper, whichever thread builds the scheduler.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ActivityQueue activityQueue = new ActivityQueue(this);
    private final List<LabeledRunnable> pendingChanges = new ArrayList<LabeledRunnable>();

    void setCurrentActivity(Activity activity) {
        activityQueue.setCurrentActivity(activity);
    }

    void clearActivity(Activity activity) {
        activityQueue.clearActivity(activity);
    }

    /** Runs the work on the main thread with the current activity, or with the next one if none is current. */
    void execute(ActivityTask task) {
        activityQueue.enqueue(task);
        // The task is queued first, so with no current activity it waits for attachToActivity;
        // with one, an ActivityPostRunnable is run at once on the calling thread.
        Activity current = activityQueue.getCurrentActivity();
        if (current != null) {
            new ActivityPostRunnable(this, current).run();
        }
    }

    void execute(LabeledRunnable runnable) {
        // Wraps the runnable so that it takes the same queued path as an activity task.
        execute(new RunnableActivityTask(this, runnable));
    }

    /** Runs the queued work on the main thread, as long as the activity is still current. */
    void attachToActivity(Activity activity) {
        ActivityTask task;
        // Takes only the tasks that dequeue gives for this activity and runs each through
        // ThreadUtil.runSafely, one at a time, until dequeue returns null.
        while ((task = activityQueue.dequeue(activity)) != null) {
            ThreadUtil.runSafely(TAG, new ActivityTaskRunnable(this, task, activity));
        }
    }

    /** Runs the work for an activity, once the main thread gets to it. */
    void enqueue(LabeledRunnable runnable) {
        ThreadUtil.runOn(mainHandler, new DeferredRunnable(this, runnable));
    }

    void post(LabeledRunnable runnable) {
        ThreadUtil.runOn(mainHandler, runnable);
    }

    void post(View view, LabeledRunnable runnable) {
        // Runs on the view's own queue, not through the main handler.
        view.post(runnable);
    }

    /** Holds the change until {@link #flushPending()}, which runs on the view's thread next. */
    void postValueChange(View view, LabeledRunnable change) {
        synchronized (pendingChanges) {
            // Locked because changes can arrive from any thread while flushPending copies the
            // list.
            pendingChanges.add(change);
        }
        // Every change posts its own flush. The first flush to run takes all pending changes, and
        // later ones find the list empty.
        view.post(new LabeledRunnable() {
            public void run() {
                flushPending();
            }
        });
    }

    void flushPending() {
        // Throws IllegalStateException unless called on the main looper's thread.
        checkThread();
        List<LabeledRunnable> changes;
        synchronized (pendingChanges) {
            // The list is copied and cleared under the lock and the changes run outside it. That
            // way a change that posts another change doesn't alter the list being walked, and the
            // lock isn't held while changes run.
            changes = new ArrayList<LabeledRunnable>(pendingChanges);
            pendingChanges.clear();
        }
        for (LabeledRunnable change : changes) {
            ThreadUtil.runSafely(TAG, change);
        }
    }

    void cancelPending() {
        // Flushes already posted still run but find nothing to do.
        synchronized (pendingChanges) {
            pendingChanges.clear();
        }
    }

    @Override
    public String getPage() {
        Activity current = activityQueue.getCurrentActivity();
        // Gives the fully qualified class name of the current activity, for example
        // com.example.MainActivity, or null when no activity is current.
        return current == null ? null : current.getClass().getName();
    }

    void checkThread() {
        // Compares loopers, so any thread other than the main one fails.
        if (Looper.myLooper() != mainHandler.getLooper()) {
            throw new IllegalStateException();
        }
    }

    void checkActivity(Activity activity) {
        if (activity != activityQueue.getCurrentActivity()) {
            throw new IllegalStateException();
        }
    }
}
