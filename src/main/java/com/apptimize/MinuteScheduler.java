/*
 * Implements ChangeCallback with reload, scheduleSave and notifyChanged that do nothing. The
 * constructor builds an AttributeStore bound to this scheduler and schedules one MinuteTask on the
 * shared scheduler pool for a minute later.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

public class MinuteScheduler implements ChangeCallback
{
    static final String tag;
    private final DataStore dataStore;
    private final ConfigHolder sdkContext;
    AttributeStore attributeStore;
    
    MinuteScheduler(final DataStore dataStore, final ConfigHolder sdkContext) {
        this.dataStore = dataStore;
        this.sdkContext = sdkContext;
        this.attributeStore = new AttributeStore(this, dataStore, sdkContext);
        // Scheduled last, so the task, which is given this, finds all the fields and
        // attributeStore already assigned.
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
        // Each call returns a new supplier bound to this scheduler.
        return new MinuteSchedulerTimeSupplier(this);
    }
    
    static {
        tag = MinuteScheduler.class.getSimpleName();
    }
}
