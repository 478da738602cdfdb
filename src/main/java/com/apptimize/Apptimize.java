/*
 * setup builds one ConfigHolder, wiring storage, the HTTP client, the config owners, lifecycle
 * tracking, the editor session, view tracking and diagnostics in that order. It then starts the
 * manager and its workers and queues the first config fetch. Only the finished holder is published
 * to the volatile controller, so public calls see either no SDK or a fully built one. Parts are
 * made only when the parts they need exist, and the public getters check for those parts and fall
 * back to defaults. shutdown unpublishes the holder first and then stops its parts in roughly the
 * reverse order.
 */
package com.apptimize;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's facade: an app calls {@link #setup(Context, String)} from its Application.
 */
public class Apptimize {
    static final String logTag = Apptimize.class.getSimpleName();
    private static final int THREAD_DUMP_INTERVAL_MILLIS = 2000;

    static boolean debugMode = false;
    static boolean branchFlag = false;

    static final AtomicBoolean experimentsProcessed = new AtomicBoolean(false);

    /** The SDK's context, once the SDK has started. */
    static volatile ConfigHolder controller;

    public enum UnenrollmentReason {
        EXPERIMENT_WINNER_SELECTED,
        EXPERIMENT_STOPPED,
        VARIANT_CHANGED,
        OTHER
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    /**
     * Starts the SDK for the app with the given key.
     */
    public static synchronized void setup(Context context, String appKey) {
        // Because setup and shutdown are both synchronized, a second setup either returns here or,
        // after a shutdown, builds a fresh holder; the key of the second call is ignored.
        if (controller != null) {
            return;
        }
        ConfigHolder holder = new ConfigHolder(null);
        holder.eventTracker = new EventTracker();
        holder.manager = new ApptimizeManager(holder.eventTracker);
        // Set first, because the editor session and the sampling state below read
        // DeviceIdentifier.getId().
        DeviceIdentifier.id = DeviceUtils.getStoredId(context, holder);
        // storage and events
        holder.dataStore = EventDatabaseHelper.getInstance(context.getApplicationContext(), DatabaseType.GENERAL, new ThreadPoolProvider().get());
        holder.cacheStore = new CacheStore(context, holder, true, false);
        holder.cacheStore.reportToServer(holder);

        // server
        ApiClient apiClient = new ApiClient(appKey);
        holder.drawableCache = new DrawableCache(context, ThreadPools.executor, new NetworkMonitor(context), holder);
        // serverUrl is read here, so a URL set after setup never reaches the poster.
        holder.eventPoster = new EventPoster(holder, apiClient, serverUrl);

        // config and variables
        holder.appContext = context.getApplicationContext();
        // each owner loads its state from the store when made; one that can't goes missing, the SDK goes on
        try {
            holder.experimentController = new ExperimentController(holder.getDataStore(), holder);
        } catch (RuntimeException e) {
            Logger.error(logTag, e.toString(), e);
        }
        try {
            holder.flagEvaluator = new FlagEvaluator(holder.getDataStore(), holder);
        } catch (RuntimeException e) {
            Logger.error(logTag, e.toString(), e);
        }
        try {
            holder.experimentSyncer = new ExperimentSyncer(holder.getDataStore(), holder);
        } catch (RuntimeException e) {
            Logger.error(logTag, e.toString(), e);
        }
        try {
            // The MinuteScheduler is not kept in the holder; only what its constructor does
            // remains.
            new MinuteScheduler(holder.getDataStore(), holder);
        } catch (RuntimeException e) {
            Logger.error(logTag, e.toString(), e);
        }
        // Without the ExperimentController, trackEvent and trackMetric do nothing, since both
        // check getSyncManager().
        if (holder.getExperimentController() != null) {
            // the part of storage and events that needs the ExperimentController (its events carry the user's values)
            holder.syncManager = new SyncManager(holder.getDataStore(), holder.getExperimentController(), holder,
                    EventQueue.start(holder.dataStore, holder, ThreadPools.scheduler), new AsyncTaskRunner(ThreadPools.scheduler));
            new AppEventSource(holder.syncManager);
            holder.eventTracker.setSink(holder.syncManager);
        }
        // When any of these three is absent, no RequestProcessor exists and processesConfigs()
        // returns false, so the variable getters return their defaults.
        if (holder.getFlagEvaluator() != null && holder.getExperimentSyncer() != null && holder.getSyncManager() != null) {
            holder.requestProcessor = new RequestProcessor(holder, new ContextState(),
                    Collections.<EventHandler>singletonList(holder.getDrawableCache()), holder.getSyncManager(),
                    holder.flagEvaluator, appKey, context.getPackageName(), new PageSource() {
                        @Override
                        public String getPage() {
                            // Reads holder.eventScheduler only when a page is requested; the field
                            // is assigned further down, before the manager starts.
                            return holder.eventScheduler.getPage();
                        }
                    });
            holder.requestProcessor.addListener(
                    new EnrollmentTracker(holder.experimentSyncer, new ExperimentsProcessedHandler(holder)));
        }
        // activities and the remote editor
        holder.lifecycleCallbacks = new ForwardingListener();
        // The cast below requires the application context to be an Application. Every lifecycle
        // event then reaches lifecycleCallbacks, which the trackers below subscribe to.
        holder.lifecycleDispatcher = new ActivityLifecycleDispatcher(holder.lifecycleCallbacks);
        ((android.app.Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(holder.lifecycleDispatcher);
        holder.foregroundTracker = new ForegroundTracker(holder.lifecycleCallbacks, holder, holder.getCacheStore());
        // the app going to the foreground and the background resumes and pauses the manager
        holder.foregroundTracker.addListener(new ForegroundListener() {
            public void onForeground(Activity activity) {
                holder.manager.resume();
            }

            public void onBackground() {
                holder.manager.pause();
            }
        });
        holder.activityTracker = new ActivityTracker(holder.lifecycleCallbacks, holder, holder.getCacheStore());
        holder.eventScheduler = new EventScheduler();
        holder.configStore = new ConfigStore(holder);
        // Processed configs reach configStore only when a RequestProcessor exists.
        if (holder.getRequestProcessor() != null) {
            holder.getRequestProcessor().addListener(holder.configStore);
        }
        // The editor session exists only when the editor URL is non-empty, so setEditorUrl must
        // run before setup; otherwise screenTracker receives a null editor.
        if (!EditorUrl.get().isEmpty()) {
            holder.editorClient = new EditorSession(DeviceIdentifier.getId(), DeviceUtils.getVersionName(context),
                    appKey, EditorUrl.get(), new SocketHttpClient(holder), holder.configStore, holder,
                    new NetworkMonitor(context).isOffline(), DeviceUtils.isDebuggable(context, holder), false);
            if (holder.getSyncManager() != null) {
                holder.editorClient.listenToEvents(holder.getSyncManager());
            }
            holder.editorClient.setPaused(false);
        }

        // views
        holder.screenTracker = new ScreenTracker(context.getClassLoader(), holder.lifecycleCallbacks, holder.editorClient, holder,
                holder.configStore, holder.eventScheduler, holder.getDrawableCache(), false);

        // diagnostics
        NameResolver.taskMonitor = new ThreadMonitor(holder, THREAD_DUMP_INTERVAL_MILLIS);
        holder.hookOwner = new HookOwner(holder);
        // Installed after the screen tracker exists; shutdown undoes them through resetState.
        holder.hookOwner.installHooks();
        new NativeHost(holder).start();
        // Receives the config store and the screen tracker, so it comes after both.
        FileLogger.initialize(holder, context.getApplicationContext(), holder.configStore, holder.screenTracker);
        FileLogger.enable();
        if (holder.getRequestProcessor() != null) {
            holder.getRequestProcessor().addListener(new ExperimentStoreListener(
                    Arrays.<ExperimentStore>asList(new ReflectiveLogBridge(), new ReflectiveLogSink())));
        }

        try {
            holder.manager.start(context.getApplicationContext());
        } catch (RuntimeException e) {
            // the SDK goes on in this process alone when the process check fails
            Logger.error(logTag, e.toString(), e);
        }
        // The workers start whether or not the manager's start succeeded.
        holder.manager.startWorkers();
        // the rollout group needs the started manager
        try {
            // The ToggleState reads the holder on every call, so it reports the manager's and
            // cache store's state at that moment, not at setup.
            SamplingState.initialize(context, RolloutGroup.UNSET, DeviceIdentifier.getId(), new ToggleState() {
                @Override
                public boolean isEnabled() {
                    return holder.getManager().isEnabled();
                }

                @Override
                public boolean isActive() {
                    return holder.getCacheStore().isActive();
                }
            });
        } catch (RuntimeException e) {
            Logger.error(logTag, e.toString(), e);
        }
        // server (after the start)
        if (holder.getRequestProcessor() != null) {
            // The first config fetch is queued only after the workers have started, and serverUrl
            // is read here a second time.
            holder.manager.postToExecutor(new ConfigFetchTask(holder, new SyncRequest(holder.getDataStore(), holder, serverUrl), apiClient));
        }
        if (holder.getSyncManager() != null) {
            // Event posting is scheduled only when a SyncManager can produce events.
            holder.eventPoster.schedule();
        }

        controller = holder;
    }

    /**
     * Stops the SDK.
     */
    public static synchronized void shutdown() {
        // The volatile field is read once and cleared before anything stops, so getters called
        // during shutdown already see no SDK, and a second shutdown returns early.
        ConfigHolder holder = controller;
        if (holder == null) {
            return;
        }
        controller = null;
        // diagnostics
        FileLogger.close();
        NameResolver.taskMonitor = null;
        holder.hookOwner.resetState();

        // activities and the remote editor
        ((android.app.Application) holder.appContext).unregisterActivityLifecycleCallbacks(holder.lifecycleDispatcher);
        holder.lifecycleCallbacks.listeners.clear();
        // Both trackers own timers, and cancelling them drops their pending timed work.
        holder.foregroundTracker.timer.cancel();
        holder.activityTracker.timer.cancel();
        // editorClient is null when no editor URL was set at setup.
        if (holder.editorClient != null) {
            holder.editorClient.stop();
        }

        // config and variables
        if (holder.getExperimentSyncer() != null) {
            holder.getExperimentSyncer().shutdown();
        }

        // storage and events
        if (holder.getSyncManager() != null) holder.getSyncManager().stop();

        // core
        holder.manager.executor.shutdown();
    }

    /**
     * Returns null before setup and after shutdown.
     */
    static ApptimizeManager getInstance() {
        ConfigHolder holder = controller;
        return holder == null ? null : holder.manager;
    }

    static void logWarning(String message) {
        Logger.warn(logTag, message);
    }

    // storage and events
    /**
     * Tracks an event of the app.
     *
     * @param eventName  the event's name
     * @param properties the event's properties, or null
     */
    public static void trackEvent(String eventName, Map<String, Object> properties) {
        // The holder is copied to a local once, so the null check and the use see the same holder
        // even if shutdown runs in between.
        ConfigHolder holder = controller;
        if (holder != null && holder.getSyncManager() != null) {
            // A null properties map becomes an empty HashMap, whereas trackMetric passes null
            // values through unchanged.
            holder.getSyncManager().trackEvent(eventName, SourceType.SOURCE_EVENT, properties == null ? new HashMap<String, Object>() : properties);
        }
    }

    /**
     * Tracks a metric: named values of the app.
     *
     * @param name   the metric's name
     * @param values the metric's values, or null
     */
    public static void trackMetric(String name, Map<String, Object> values) {
        ConfigHolder holder = controller;
        if (holder != null && holder.getSyncManager() != null) {
            holder.getSyncManager().trackMetric(name, values);
        }
    }

    /** The SDK's safe-mode state changed: the SDK stops when it is now in safe mode. */
    static void notifyChanged() {
        // Does nothing before setup or after shutdown.
        ConfigHolder holder = controller;
        if (holder != null && holder.getCacheStore().isActive()) {
            ApptimizeStarter.stop();
        }
    }

    // server
    static volatile String serverUrl = "";

    /** Points the SDK at its config and event server (a base URL); call it before {@link #setup}. */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    // config and variables
    static volatile OnExperimentsProcessedListener experimentsProcessedListener;
    static volatile EnrollmentListener enrollmentListener;

    /** The state of the SDK's experiment config: processed at least once, and forced by a remote config. */
    public enum ApptimizeMetadataStateFlags {
        PROCESSED,
        FORCED
    }

    /** Sets the listener told each time a config has been processed. */
    public static void setOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        experimentsProcessedListener = listener;
    }

    /** Sets the listener told when the user enters or leaves an experiment, and why it left. */
    public static void setEnrollmentListener(EnrollmentListener listener) {
        enrollmentListener = listener;
    }

    /** Whether the SDK processes configs: hidden literals may leave the parts for it missing. */
    static boolean processesConfigs() {
        ConfigHolder holder = controller;
        return holder != null && holder.getRequestProcessor() != null;
    }

    static void notifyExperimentsProcessed() {
        // The volatile listener is copied to a local, so clearing it concurrently between the
        // check and the call cannot cause a NullPointerException.
        OnExperimentsProcessedListener listener = experimentsProcessedListener;
        if (listener != null) {
            listener.onExperimentsProcessed();
        }
    }

    /** The value the processed config gives a string variable, else the default. */
    public static String getStringVariable(String name, String defaultValue) {
        // A fresh supplier is built on each call. For example, getStringVariable("subtitle",
        // "Hello") returns "Hello" whenever no RequestProcessor exists.
        return !processesConfigs() ? defaultValue : new StringVariableSupplier(defaultValue, name, null).get();
    }

    /** The value the processed config gives a double variable, else the default. */
    public static double getDoubleVariable(String name, double defaultValue) {
        // In the same way, getDoubleVariable("ratio", 0.5) returns 0.5 whenever no
        // RequestProcessor exists.
        return !processesConfigs() ? defaultValue : new DoubleVariableSupplier(defaultValue, name, null).get();
    }

    /** The value of a user attribute that the SDK keeps, or null. */
    public static Object getUserAttribute(String name) {
        ConfigHolder holder = controller;
        // Needs only the ExperimentController, not a RequestProcessor.
        return holder == null || holder.getExperimentController() == null ? null : new AttributeSupplier(name).get();
    }

    /** The winners and instant updates the processed config applies, by key; null before a config. */
    public static Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateOrWinnerInfo() {
        return !processesConfigs() ? null : new InstantUpdateMapSupplier(null).get();
    }

    /** The values recorded for the user's enrollments, by experiment id. */
    public static Map<Long, Map<String, Object>> getEnrollmentValues() {
        ConfigHolder holder = controller;
        // Needs only the ExperimentSyncer, not a RequestProcessor.
        return holder == null || holder.getExperimentSyncer() == null ? null : new EnrollmentValuesSupplier(null).get();
    }

    /** The state of the SDK's experiment config. */
    public static EnumSet<ApptimizeMetadataStateFlags> getMetadataStateFlags() {
        // Returns an empty set rather than null when no configs are processed, so callers can test
        // membership directly.
        return !processesConfigs() ? EnumSet.noneOf(ApptimizeMetadataStateFlags.class) : new MetadataStateFlagsProvider().get();
    }

    /** The id the SDK stored for this install. */
    public static String getInstallId() {
        // Checks only that the SDK is set up; the id itself comes from SyncedStringFetcher.
        return controller == null ? null : new SyncedStringFetcher().get();
    }

    /** The user id of the processed config, or null. */
    public static String getUserId() {
        return !processesConfigs() ? null : new UserIdSupplier().get();
    }

    // activities and the remote editor
    /** Points the SDK at the remote editor for pairing (its address); call it before {@link #setup}. */
    public static void setEditorUrl(String url) {
        // Stores the URL in EditorUrl.server, and setup makes no editor session when
        // EditorUrl.get() is empty.
        EditorUrl.server = url;
    }
}
