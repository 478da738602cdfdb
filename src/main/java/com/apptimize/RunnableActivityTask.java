/*
 * Activity task that runs a labeled runnable, first registering it with the current session when
 * one exists. The finally block flushes the session even if the runnable throws. The session is
 * read again there, so it is flushed whenever one exists at that moment.
 */
package com.apptimize;

import android.app.Activity;

class RunnableActivityTask extends ActivityTask
{
    final EventScheduler scheduler;
    final LabeledRunnable runnable;

    RunnableActivityTask(EventScheduler scheduler, LabeledRunnable runnable)
    {
        this.scheduler = scheduler;
        this.runnable = runnable;
    }

    @Override
    public void onActivity(Activity activity)
    {
        try
        {
            if (AppRuntime.session != null)
            {
                AppRuntime.session.schedule(this.runnable);
            }

            this.runnable.run();
        }
        finally
        {
            if (AppRuntime.session != null)
            {
                AppRuntime.session.flush();
            }
        }
    }
}
