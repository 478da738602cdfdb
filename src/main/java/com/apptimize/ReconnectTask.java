package com.apptimize;

import java.util.TimerTask;

class ReconnectTask extends TimerTask
{

    final EditorConnection outer;

    ReconnectTask(EditorConnection outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        ThreadUtil.post(EditorConnection.logTag, new ConnectionResetRunnable(this));
    }
}
