/*
 * When the timer fires, this task posts a ConnectionResetRunnable for the editor connection
 * through ThreadUtil instead of doing the work on the timer thread.
 */
package com.apptimize;

import java.util.TimerTask;

class ReconnectTask extends TimerTask
{

    final EditorConnection connection;

    ReconnectTask(EditorConnection connection)
    {
        this.connection = connection;
    }

    @Override
    public void run()
    {
        ThreadUtil.post(EditorConnection.logTag, new ConnectionResetRunnable(this));
    }
}
