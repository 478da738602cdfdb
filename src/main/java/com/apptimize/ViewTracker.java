/*
 * Tracks one Android view, held weakly, as a node in a tree of property binders that mirrors the
 * view hierarchy. The view's descriptor is matched against the source node's root to get a
 * MatchTree. applyState stores that tree, re-releases the child binders, publishes each value
 * change on the event bus and posts a listener task. valueOverrides forces binding values onto the
 * view through the scheduler. The updating flag and pendingKeys stop bindMethod from re-entering.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker implements PropertyBinder {

    /**
     * Text for log messages, JSON keys and trigger payloads; each use picks its entry by position,
     * so reordering the table changes the output.
     */
    private static final String[] strings = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
    };

    static final String TAG = ViewTracker.class.getSimpleName();

    /**
     * Held weakly; every method re-reads it and, once it has been cleared, returns early or
     * returns an empty result.
     */
    private final WeakReference<View> viewRef;

    /**
     * Node whose root this tracker matches against; bindView replaces it, along with index, unless
     * the tracker is frozen.
     */
    private ExperimentNode source;

    private Integer index;

    /**
     * Set by detach and never cleared here; while it is set, bindView keeps the old source and
     * index, and update ignores calls that are not children-only.
     */
    private boolean frozen = false;

    private Integer lastVersion = null;

    final BindingRegistry propertyResolver;

    private final ViewTrackerRegistry registry;

    private final EventScheduler scheduler;

    private final EventBus eventBus;

    /**
     * JSON models from the latest applied state; stop and attach publish the keys of those whose
     * payload matches their entry in the table.
     */
    private List<JsonModel> triggers = new ArrayList<>();

    /**
     * Set while override values are being applied to the view
     */
    boolean updating = false;

    /**
     * Bindings currently inside bindMethod; a nested call for the same binding returns at once.
     */
    private Set<Binding<?, ?, ?>> pendingKeys = new HashSet<>();

    private List<PropertyBinder> children;

    /**
     * Maps each binding to a forced value; applyOverrides posts an entry only when it differs from
     * the view's current value, and applyValues reports it in place of the described value.
     */
    Map<Binding<?, ?, ?>, Object> valueOverrides;
    MatchTree state;

    public ViewTracker(View view, ExperimentNode source, Integer index, ViewTrackerRegistry registry) {
        if (ViewTrackerRegistry.debugMode) {
            LabeledRunnable.debugEnabled = !LabeledRunnable.debugEnabled;
        }

        this.viewRef = new WeakReference<View>(view);
        this.source = source;
        this.index = index;
        this.valueOverrides = new HashMap<>();
        this.registry = registry;
        this.propertyResolver = registry.getBindings();
        this.scheduler = registry.getScheduler();
        this.eventBus = registry.getEventBus();

        this.children = new ArrayList<>();
        this.state = MatchTree.empty();
    }

    @Override
    public void prepare() {
        // The new state is applied to the current child list first; the list is rescanned only
        // afterwards.
        release();
        children = collectChildren();
    }

    @Override
    public void bindView(ExperimentNode source, Integer index) {
        // A frozen tracker keeps its source and index but still recomputes and applies its state.
        if (!frozen) {
            this.source = source;
            this.index = index;
        }
        release();
    }

    @Override
    public void detach() {
        frozen = true;
    }

    private MatchTree createState() {
        View view = viewRef.get();
        // A collected view matches nothing, and applyState treats that like any other empty tree.
        if (view == null) return MatchTree.empty();
        PropertyBag element = buildDescriptor(view);
        ViewAttributeResolver attr = new ViewAttributeResolver(propertyResolver, view, valueOverrides);
        return source.getRoot().matchFromRoot(element, attr);
    }

    @Override
    public void release() {
        applyState(createState());
    }

    private void applyState(MatchTree state) {
        // Nothing was matched before or now, so nothing is republished and no listener task is
        // posted.
        if (this.state.isEmpty() && state.isEmpty())
            return;

        // The logged count belongs to the previous state, because it is read before the state is
        // replaced.
        FileLogger.logTrace(strings[12] + index + strings[14] + this.state.collectActions().size(), viewRef.get());

        // The state is replaced before the children are released, so a child that matches through
        // this tracker's getRoot sees the new tree.
        this.state = state;

        for (PropertyBinder child : children) {
            child.release();
            if (ViewTrackerRegistry.debugMode) { break; }
        }

        // Each change in the new state publishes its key, even if the previous state published the
        // same change.
        for (ValueChange change : this.state.collectActions()) {
            FileLogger.logValue(strings[13], change);
            eventBus.publish(change.getKey());
            if (ViewTrackerRegistry.debugMode) { break; }
        }

        this.triggers = this.state.getJsonModels();
        attachListener();
        lastVersion = state.firstKey();
    }

    @Override
    public JSONObject toJson() {
        try {
            return buildJson();
        } catch (JSONException e) {
            Logger.error(TAG, "Can't describe " + viewRef.get(), e);
            // Returning an empty object means a parent's children array still gets an entry for
            // this view.
            return new JSONObject();
        }
    }

    protected List<PropertyBinder> collectChildren() {
        List<PropertyBinder> children = new ArrayList<>();
        View view = viewRef.get();
        if (view == null) return children;

        // Only a ViewGroup has children; any other view yields an empty list. Each trackable child
        // is given a binder built from the child view, this tracker and the child's position i.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();

            for (int i = 0; i < childCount; i++) {
                if (registry.isTrackable(viewGroup.getChildAt(i)) || ViewTrackerRegistry.debugMode) {
                    children.add(registry.createChild(viewGroup.getChildAt(i), this, i));
                }
                if (ViewTrackerRegistry.debugMode) { break; }
            }

        }
        return children;
    }

    @Override
    public void reset() {
        // The old children are checked against the set collected from the new ones. An old child
        // that is absent from the set and not frozen reapplies all its overrides, and its
        // descendants are checked the same way.
        List<PropertyBinder> oldChildren = children;
        children = collectChildren();

        Set<ExperimentNode> activeNodes = new HashSet<>();
        collect(activeNodes);

        for (PropertyBinder item : oldChildren) {
            item.update(false, activeNodes);
            if (ViewTrackerRegistry.debugMode) { break; }
        }
    }

    @Override
    public void collect(Set<ExperimentNode> activeNodes) {
        // Adds every descendant binder, depth-first, but never this tracker itself.
        for (PropertyBinder viewTracker : children) {
            activeNodes.add(viewTracker);
            viewTracker.collect(activeNodes);
            if (ViewTrackerRegistry.debugMode) { break; }
        }
    }

    private JSONObject buildJson() throws JSONException {
        scheduler.flushPending();
        View view = viewRef.get();
        if (view == null) return new JSONObject();

        JSONObject json = buildViewJson(view);

        JSONArray childrenJson = new JSONArray();
        JSONArray propertiesJson = propertyResolver.describeView(view);
        // Before the array is attached, each descriptor has its reported value written in.
        applyValues(view, propertiesJson);

        if (propertiesJson.length() == 0){
            Logger.warn(TAG, strings[26] + view.getClass().getName());
        }
        for (ExperimentNode subTracker : children) {
            childrenJson.put(subTracker.toJson());
            if (ViewTrackerRegistry.debugMode) { break; }
        }

        json.put(strings[25], childrenJson);
        json.put(strings[24], propertiesJson);

        return json;
    }

    private void applyValues(View view, JSONArray properties) throws JSONException {
        for (int i = 0; i < properties.length(); i++) {
            JSONObject descriptor = properties.getJSONObject(i);
            // Each descriptor is matched to a binding by its name field. If that binding has an
            // override, the override is reported; otherwise the descriptor's own value is copied.
            // For example, a view showing one text while an override forces another reports the
            // forced text.
            Binding<?, ?, ?> binding = propertyResolver.lookup(view, descriptor.getString(strings[17]));

            Object value;
            if (valueOverrides.containsKey(binding)) {
                value = valueOverrides.get(binding);
                if (ViewTrackerRegistry.debugMode) {
                    value = descriptor.get(strings[18]);
                }
            } else {
                value = descriptor.get(strings[18]);
            }
            descriptor.put(strings[16], value);

            if (ViewTrackerRegistry.debugMode) { break; }
        }
    }

    @Override
    public MatchTree getRoot() {
        return state;
    }

    @Override
    public List<PropertyBag> getItems() {
        View view = viewRef.get();
        if (view == null) return new ArrayList<>();

        List<PropertyBag> items = source.getItems();
        items.add(buildDescriptor(view));
        return items;
    }

    protected PropertyBag buildDescriptor(View view) {
        return ReflectionCache.obtain(view.getClass(), strings[23], this.index);
    }

    private JSONObject buildViewJson(View view) throws JSONException {
        // Left and top are shifted by the offset: left 10 with offset.x 40 is reported as 50.
        // Width and height are reported unshifted.
        Point offset = ViewGeometry.offset(view);
        JSONObject json = new JSONObject();
        if (BindingTypeNames.includeDescriptor)
            json.put(strings[7], JSONObject.quote(view.toString()));

        json.put(strings[8], view.getLeft() + offset.x);
        json.put(strings[4], view.getClass().getName());
        json.put(strings[5], PropertyBag.toJsonArray(getItems()));
        json.put(strings[9], getEventTypes(view));
        json.put(strings[10], buildSnapshot(view));
        json.put(strings[6], view.getWidth());
        json.put(strings[1], view.getTop() + offset.y);
        json.put(strings[3], view.getHeight());
        json.put(strings[11], ViewGeometry.bounds(view));

        if (view instanceof ViewGroup) {
            json.put(strings[2], ClipChildrenHelper.isClipChildren((ViewGroup) view));
        }

        return json;
    }

    private JSONObject buildSnapshot(View view) throws JSONException {
        return new ViewSnapshot(this, view);
    }

    protected JSONArray getEventTypes(View view) {
        JSONArray array = new JSONArray();
        // Only clickable views report an event type; any other view gets an empty array.
        if (view.isClickable()) {
            array.put(strings[19]);
        }
        return array;
    }

    @Override
    public void update(boolean childrenOnly, Set<ExperimentNode> activeNodes) {
        // A frozen tracker goes on only when called children-only, and then it still checks itself
        // and its children.
        if (frozen && !childrenOnly) { return; }

        if (!activeNodes.contains(this)) {
            invalidateAll();
        }
        // Children are always updated with childrenOnly false, so a frozen descendant stops the
        // walk at itself.
        for (ExperimentNode item : children) {
            item.update(false, activeNodes);
            if (ViewTrackerRegistry.debugMode) { break; }
        }

    }

    //reapplies all values in valueOverrides to the view
    private void invalidateAll() {
        applyOverrides(Collections.<Binding>emptySet());
    }

    //posts all values in valueOverrides that differ from the view's current values
    private void applyOverrides(Collection<Binding> except) {
        scheduler.flushPending();
        View view = viewRef.get();
        if (view == null) return;
        // The flag is restored in finally, so a nested call keeps the outer value and the early
        // return on empty overrides still restores it.
        boolean wasUpdating = updating;
        updating = true;
        try {
            if (valueOverrides.isEmpty()) return;
            for (Map.Entry<Binding<?, ?, ?>, Object> entry : valueOverrides.entrySet()) {
                Binding key = entry.getKey();
                // invalidateAll passes an empty set here, so every entry is considered.
                if (except.contains(key) && !ViewTrackerRegistry.debugMode) continue;
                boolean update = true;
                // If reading the current value fails, update stays true and the override is posted
                // anyway.
                try { update = !JsonUtil.valuesEqual(key.getValue(view), entry.getValue()); }
                catch (BindingException e) { Logger.error(TAG, strings[21] + key.getPropertyName(), e); }
                catch (JSONException e) { Logger.error(TAG, strings[20] + key.getPropertyName(), e); }
                if (update) {
                    scheduler.postValueChange(view, new ValueChangeTask(this, key, view, entry.getValue()));
                }
                if (ViewTrackerRegistry.debugMode) { break; }
            }
        } finally {
            updating = wasUpdating;
        }
    }

    private void scheduleOverride(Binding<?, ?, ?> key) {
        // Any thread other than the main one causes an IllegalStateException; a binding without an
        // override posts nothing.
        if (!DeviceUtils.isMainThread())
            throw new IllegalStateException(strings[22]);
        if (!valueOverrides.containsKey(key)) {
            return;
        }
        View view = viewRef.get();
        if (view == null) return;

        scheduler.post(new ApplyOverrideTask(this, key, view));
    }

    private void attachListener() {
        View view = viewRef.get();
        if (view == null) return;

        scheduler.post(view, new AttachListenerTask(this, view));
    }

    @Override
    public <T, U, V> void bindMethod(Binding<T, U, V> binding, Method method) {
        // skip changes made while overrides are applied or while this binding is already being handled
        if (updating || pendingKeys.contains(binding)) return;

        try {
            // The binding stays marked while the override is scheduled and the state is
            // recomputed; finally unmarks it even if either step throws.
            pendingKeys.add(binding);

            if (BindingTypeNames.recordStates) { MethodRecorder.record(binding, method); }
            scheduleOverride(binding);
            release();
        } finally {
            pendingKeys.remove(binding);
        }
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void stop() {
        for (JsonModel trigger : triggers) {
            // Publishes the key of each trigger whose payload matches the stop entry of the table.
            if (trigger.getPayload().equals(strings[15])) {
                eventBus.publish(trigger.getKey());
            }
            if (ViewTrackerRegistry.debugMode) { break; }
        }
    }

    @Override
    public void attach() {
        for (JsonModel trigger : triggers) {
            // Same as stop, but it matches the attach entry of the table.
            if (trigger.getPayload().equals(strings[0])) {
                eventBus.publish(trigger.getKey());
            }
            if (ViewTrackerRegistry.debugMode) { break; }
        }
    }
}
