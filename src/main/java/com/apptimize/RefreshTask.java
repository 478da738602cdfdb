package com.apptimize;

import java.util.TimerTask;

class RefreshTask extends TimerTask
{

    final RefreshScheduler outer;

    RefreshTask(RefreshScheduler outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        ThreadUtil.post(RefreshScheduler.logTag, new ConnectionResetRunnable(this));
    }
}
