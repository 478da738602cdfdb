/*
 * Holds the current experiment Snapshot (experiments, exclusions and a version) and keeps it in
 * step with an AttributeStore that loads and saves it, while ActionHandler dispatchers pass
 * changes on. discardEntry, recordValue and recordValueUpdate update entries, raise the snapshot
 * version by one through bumpVersion, and queue a dispatcher call with the version supplier.
 * applySnapshot accepts only snapshots newer than the last applied version, drops current
 * exclusions that the incoming snapshot also lists, and then flushes the dispatcher. replaceState
 * swaps the whole state in the main process; in any other process it serializes the state to a map
 * and hands it to the fallback EventLogger. Most state access is synchronized on this instance,
 * and the apply, record and discard methods return early once shutdown has run.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentSyncer implements ChangeCallback {
    final static String logTag = ExperimentSyncer.class.getSimpleName();

    private final AttributeStore attributeStore;

    private ActionHandler dispatcher;

    /**
     * Set only by shutdown; after that, applySnapshot, discardEntry, recordValue and
     * recordValueUpdate return without changing anything.
     */
    private volatile boolean stopped = false;

    private EventLogger fallbackStore;
    ConfigHolder host;
    Snapshot snapshot = new Snapshot();
    /**
     * Version of the last snapshot accepted by applySnapshot; -1 means none yet, so the first
     * snapshot whose version is 0 or more is accepted.
     */
    long lastVersion = -1;

    public ExperimentSyncer(DataStore dataStore, ConfigHolder host) {
        this.host = host;
        // The store gets two registered values, one serialized as a long (the version) and one as
        // JSON (the snapshot), and both wrap this syncer.
        this.attributeStore = new AttributeStore(this, dataStore, host);
        this.attributeStore.register(AttributeStore.longSerializer, new SnapshotVersionValue(this));
        this.attributeStore.register(AttributeStore.jsonSerializer, new SnapshotValue(this, host));
        try {
            // Methods that may be invoked by name through the dispatchers
            this.dispatcher = new MethodBinderBuilder(this)
                    .bind("", ExperimentSyncer.class.getDeclaredMethod("", new Class[]{Long.TYPE}))
                    .bind("", ExperimentSyncer.class.getDeclaredMethod("", new Class[]{String.class, Double.TYPE}))
                    .bind("", ExperimentSyncer.class.getDeclaredMethod("", new Class[]{String.class, Double.TYPE}))
                    .build(host.getManager());
            // If a method lookup throws, the error is only logged, and whichever of dispatcher and
            // fallbackStore was not yet assigned stays null.
            this.fallbackStore = new ParamBinder(this)
                    .bind("", ExperimentSyncer.class.getDeclaredMethod("", Map.class))
                    .build(host.getManager());
        }
        catch (NoSuchMethodException e) {
            Logger.error(logTag, "", e);
        }
        // Persisted state is loaded only after both store values are registered, so the load has
        // somewhere to put them.
        reload();
    }

    @Override
    public Supplier<Long> version() {
        // Each call returns a new supplier bound to this instance rather than a fixed number, so
        // the version is read when the supplier is used.
        return new SnapshotVersionSupplier(this);
    }

    @Override
    public void reload() {
        attributeStore.load();
    }

    @Override
    public void scheduleSave() {
        host.getManager().checkThread();
        this.attributeStore.saveSoon();
    }

    @Override
    public void notifyChanged() {
        host.getManager().checkThread();
        // The flush gets the version supplier, not the current number.
        dispatcher.flush(version());
    }

    public synchronized void shutdown() {
        stopped = true;
        // Both steps run under this instance's lock, so they cannot interleave with the
        // synchronized mutators.
        this.attributeStore.markClosed();
    }

    protected synchronized Snapshot getSnapshot() {
        return snapshot;
    }

    protected synchronized long getLastVersion() {
        return lastVersion;
    }

    protected synchronized void applySnapshot() {
        applySnapshot(getSnapshot());
    }

    protected synchronized void applySnapshot(Snapshot snap) {
        if(stopped) {
            return;
        }

        host.getManager().checkThread();
        
        // A negative version throws, while older or equal versions are only logged and ignored.
        // For example, with lastVersion 5, version 3 is dropped with a warning, 5 is dropped with
        // a debug log, and 7 is applied.
        if(snap.getVersion() < 0) {
            throw new IllegalStateException("");
        }

        if(snap.getVersion() < lastVersion) {
            Logger.warn(logTag, "");
            return;
        }

        if(snap.getVersion() == lastVersion) {
            Logger.debug(logTag, "");
            return;
        }

        // Only the incoming exclusion ids are used below; the incoming snapshot itself is never
        // stored as the current one.
        lastVersion = snap.getVersion();

        Set<Long> incomingIds = new HashSet<Long>();
        for(ExperimentEntry exp: snap.getExclusions()) {
            incomingIds.add(exp.experiment.getId());
        }
        List<ExperimentEntry> remaining = new ArrayList<ExperimentEntry>();

        // match becomes true if any current exclusion's experiment id is among the incoming ids;
        // those entries are left out of remaining.
        boolean match = false;
        for(ExperimentEntry exp: snapshot.getExclusions()) {
            if(incomingIds.contains(exp.experiment.getId())) {
                match = true;
                continue;
            }

            remaining.add(exp);
        }

        if(match) {
            // When the versions differ, the filtered exclusions are stored with the current
            // version plus one. For example, current version 4 excludes ids 1 and 2 and incoming
            // version 6 excludes id 2, so the result keeps id 1 at version 5.
            if (snapshot.getVersion() != snap.getVersion()) {
                this.snapshot = new Snapshot(snapshot.getExperiments(), remaining, snapshot.getVersion() + 1);
            }
            else if (!remaining.equals(snapshot.getExclusions())) {
                long version = snapshot.getVersion();
                if(!remaining.isEmpty()) {
                    version++;
                }
                this.snapshot = new Snapshot(snapshot.getExperiments(), remaining, version);
            }
        }

        // The flush runs for each accepted snapshot, whether or not the exclusions changed.
        dispatcher.flush(version());
    }

    protected synchronized void discardEntry(long experimentId) {
        FileLogger.logTrace("", experimentId);
        if(stopped) {
            return;
        }

        // An unknown id is logged as null and returns without a version bump or a dispatch.
        ExperimentEntry exp = snapshot.getExperiments().get(experimentId);

        FileLogger.logValue("", exp);
        if(exp == null) {
            return;
        }

        exp.markDiscarded();
        // The version is raised before the call is queued, so the queued supplier reflects the
        // discard.
        bumpVersion();
        dispatcher.invokeLater("", version(), experimentId);
    }

    protected synchronized void recordValueUpdate(String name, double value) {
        if(stopped) {
            return;
        }

        // Every current entry's tracker records the value before the single version bump.
        for(ExperimentEntry entry: snapshot.getExperiments().values()) {
            Logger.verbose(logTag, "" + entry.experiment.getKey() + "");
            entry.tracker.recordValueUpdate(name, value);
        }
        bumpVersion();
        dispatcher.invokeLater("", version(), name, value);
    }

    protected synchronized void recordValue(String name, double value) {
        if(stopped) {
            return;
        }

        for(ExperimentEntry entry: snapshot.getExperiments().values()) {
            Logger.verbose(logTag, "" + entry.experiment.getKey() + "");
            entry.tracker.recordValue(name, value);
        }
        bumpVersion();
        dispatcher.invokeLater("", version(), name, value);
    }

    private synchronized void bumpVersion() {
        // A new Snapshot replaces the field instead of mutating it, reusing the current
        // experiments and exclusions as the getters return them.
        snapshot = new Snapshot(snapshot.getExperiments(), snapshot.getExclusions(), snapshot.getVersion() + 1);
    }

    /*
     * Set the full state at once.
     */
    protected synchronized void replaceState(Map<Long, ExperimentEntry> experiments, List<ExperimentEntry> exclusions) {
        // A null argument keeps that part of the current state, so replaceState(null, list)
        // replaces only the exclusions.
        if(experiments == null) {
            experiments = snapshot.getExperiments();
        }
        if(exclusions == null) {
            exclusions = snapshot.getExclusions();
        }
        // Outside the main process the state is serialized with version -1 and passed to
        // persistState. A JSON failure is logged, reported as JSON_ERROR, and leaves the state
        // unchanged.
        if(!host.getManager().isMainProcess()) {
            try {
                JSONObject snapshotJson = new Snapshot(experiments, exclusions, -1).toJson();
                persistState(JsonUtil.toMap(snapshotJson));
            }
            catch (JSONException e) {
                Logger.debug(logTag, "");
                host.getEventTracker().recordError(EventType.JSON_ERROR, e);
            }
        }
        else {
            // In the main process the new snapshot gets the current version plus one, and a save
            // is scheduled.
            long version = snapshot.getVersion() + 1;

            snapshot = new Snapshot(experiments, exclusions, version);
            if(host.getManager().isMainProcess()) {
                this.attributeStore.saveSoon();
            }
        }
    }

    private synchronized void persistState(Map<String, Object> snapshotObject) {
        // In the main process the map is parsed back into a Snapshot and passed to replaceState,
        // which then takes its main-process branch; otherwise the map goes to the fallback store's
        // logEvent.
        if(host.getManager().isMainProcess()) {
            try {
                Snapshot newSnap = Snapshot.fromJson(JsonUtil.toJson(snapshotObject), host);
                replaceState(newSnap.getExperiments(), newSnap.getExclusions());
            }
            catch (JSONException e) {
                Logger.debug(logTag, "");
                host.getEventTracker().recordError(EventType.JSON_ERROR, e);
            }
        }
        else {
            fallbackStore.logEvent("", snapshotObject);
        }
    }
}
