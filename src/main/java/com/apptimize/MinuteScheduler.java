package com.apptimize;

import java.util.concurrent.TimeUnit;

public class MinuteScheduler implements ChangeCallback
{
    static final String tag;
    private final DataStore config;
    private final ConfigHolder session;
    AttributeStore sender;
    
    MinuteScheduler(final DataStore config, final ConfigHolder session) {
        this.config = config;
        this.session = session;
        this.sender = new AttributeStore(this, config, session);
        ThreadPools.scheduler.schedule(new MinuteTask(this), 1L, TimeUnit.MINUTES);
    }
    
    @Override
    public void onStart() {
    }
    
    @Override
    public void onResume() {
    }
    
    @Override
    public void onStop() {
    }
    
    @Override
    public Supplier<Long> createCounter() {
        return new MinuteSchedulerCounter(this);
    }
    
    static {
        tag = MinuteScheduler.class.getSimpleName();
    }
}
