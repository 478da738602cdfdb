package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's facade: an app calls {@link #setup(Context, String)} from its Application.
 */
public class Apptimize {
    static final String logTag = Apptimize.class.getSimpleName();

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
        if (controller != null) {
            return;
        }
        ConfigHolder holder = new ConfigHolder(null);
        holder.eventTracker = new EventTracker();
        holder.manager = new ApptimizeManager(holder.eventTracker);
        // storage-events

        // server

        // config-vars

        // activities-editor

        // views

        // diagnostics

        holder.manager.start(context.getApplicationContext());
        holder.manager.startWorkers();
        controller = holder;
    }

    /**
     * Stops the SDK.
     */
    public static synchronized void shutdown() {
        ConfigHolder holder = controller;
        if (holder == null) {
            return;
        }
        controller = null;
        // diagnostics

        // views

        // activities-editor

        // config-vars

        // server

        // storage-events
    }

    static ApptimizeManager getInstance() {
        ConfigHolder holder = controller;
        return holder == null ? null : holder.manager;
    }

    static void logWarning(String message) {
        Logger.warn(logTag, message);
    }

    // storage-events

    // server

    // config-vars

    // activities-editor

    // views

    // diagnostics
}
