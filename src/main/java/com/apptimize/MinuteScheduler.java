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
    public void reload() {
    }
    
    @Override
    public void scheduleSave() {
    }
    
    @Override
    public void notifyChanged() {
    }
    
    @Override
    public Supplier<Long> version() {
        return new MinuteSchedulerCounter(this);
    }
    
    static {
        tag = MinuteScheduler.class.getSimpleName();
    }
}
