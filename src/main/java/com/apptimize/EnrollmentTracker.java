/*
 * Each visit with a snapshot replaces the syncer's experiments and exclusions. When a config comes
 * with it, enrollment changes against the previously seen config are reported through a
 * ListenerAdapter. The processed listener is called last. The static notify methods are how those
 * reports reach the app's listener.
 */
package com.apptimize;

import java.util.Map;

/**
 * Listens to {@link RequestProcessor}: hands each processed enrollment snapshot to the
 * {@link ExperimentSyncer}, tells the app's {@link EnrollmentListener} what changed since the last
 * config, and signals that experiments were processed.
 */
class EnrollmentTracker implements NodeVisitor {
    private final ExperimentSyncer syncer;
    private final Apptimize.OnExperimentsProcessedListener processedListener;
    /**
     * The last non-null config seen; it stays null until the first one arrives, so the first
     * comparison has nothing before it.
     */
    private ConfigSnapshot previous;

    EnrollmentTracker(ExperimentSyncer syncer, Apptimize.OnExperimentsProcessedListener processedListener) {
        this.syncer = syncer;
        this.processedListener = processedListener;
    }

    @Override
    public void visit(int index, Snapshot snapshot, ConfigSnapshot config, Map<Integer, Integer> differences) {
        // A null snapshot ends the visit without syncing or signalling that processing happened.
        if (snapshot == null) {
            return;
        }
        syncer.replaceState(snapshot.getExperiments(), snapshot.getExclusions());
        // Without a config the syncer is still updated and processing is still signalled, but no
        // changes are reported and previous stays as it was.
        if (config != null) {
            ConfigSnapshot.notifyUnenrollments(previous, config, new ListenerAdapter(this));
            // Stored only after the comparison, so the next visit compares against this config.
            previous = config;
        }
        processedListener.onExperimentsProcessed();
    }

    static void notifyEnrolled(EnrollmentTracker tracker, ConfigEntry experiment) {
        // Read once into a local, so a listener cleared on another thread between the check and
        // the call cannot lead to a call on null; with no listener nothing happens.
        EnrollmentListener listener = Apptimize.enrollmentListener;
        if (listener != null) {
            listener.onEnrolled(experiment);
        }
    }

    static void notifyUnenrolled(EnrollmentTracker tracker, ConfigEntry experiment, Apptimize.UnenrollmentReason reason) {
        EnrollmentListener listener = Apptimize.enrollmentListener;
        if (listener != null) {
            listener.onUnenrolled(experiment, reason);
        }
    }
}
