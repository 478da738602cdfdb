package com.apptimize;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's context: the parts that the SDK's classes reach through one another.
 */
class ConfigHolder {
    public volatile boolean ready = false;

    public LabeledRunnable config;

    ApptimizeManager manager;
    EventTracker eventTracker;
    ApptimizeClock clock = new ApptimizeClock();

    ConfigHolder(LabeledRunnable config) {
        this.config = config;
    }

    /** The manager that runs the SDK's work and its named calls. */
    ApptimizeManager getManager() {
        return manager;
    }

    /** Records the SDK's diagnostics and errors. */
    EventTracker getEventTracker() {
        return eventTracker;
    }

    /** The thread that debounced and delayed SDK work runs on. */
    ScheduledExecutorService getScheduler() {
        return ThreadPools.scheduler;
    }

    ApptimizeClock getClock() {
        return clock;
    }

    // storage and events
    DataStore dataStore;
    CacheStore cacheStore;
    SyncManager syncManager;

    /** The SDK's database: events and the state its parts keep. */
    DataStore getDataStore() {
        return dataStore;
    }

    /** Safe mode, the diagnostic device lists and the marker files. */
    CacheStore getCacheStore() {
        return cacheStore;
    }

    /** Tracks the SDK's events and hands them to the uploader. */
    SyncManager getSyncManager() {
        return syncManager;
    }

    // server
    DrawableCache drawableCache;
    EventPoster eventPoster;

    DrawableCache getDrawableCache() {
        return drawableCache;
    }

    EventPoster getEventPoster() {
        return eventPoster;
    }

    // config and variables
    Context appContext;
    ExperimentController experimentController;
    FlagEvaluator flagEvaluator;
    ExperimentSyncer experimentSyncer;
    RequestProcessor requestProcessor;

    /** The app's context, for the SDK's prefs. */
    Context getAppContext() {
        return appContext;
    }

    ExperimentController getExperimentController() {
        return experimentController;
    }

    FlagEvaluator getFlagEvaluator() {
        return flagEvaluator;
    }

    ExperimentSyncer getExperimentSyncer() {
        return experimentSyncer;
    }

    /** Processes configs; {@link RequestProcessor#getConfigSnapshot()} is the one processed last. */
    RequestProcessor getRequestProcessor() {
        return requestProcessor;
    }

    // activities and the remote editor
    ForwardingListener lifecycleCallbacks;
    ActivityLifecycleDispatcher lifecycleDispatcher;
    ForegroundTracker foregroundTracker;
    ActivityTracker activityTracker;
    EventScheduler eventScheduler;
    ConfigStore configStore;
    EditorSession editorClient;

    // views
    ScreenTracker screenTracker;

    // diagnostics
    HookOwner hookOwner;
}
