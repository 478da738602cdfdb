/*
 * Tracks an app's screens (activities, fragments and other objects), keeping a ScreenState and a
 * one-item binding list for each in three KeyedStateMaps. The constructor wires up the binding
 * registry, view tracker registry, screen capture, dialog hooks and listeners, and at once
 * schedules a stored config if one exists. Config changes reach the screens through scheduleApply,
 * which posts an ApplyConfigRunnable to the EventScheduler. Most accessors first call the
 * scheduler's checkThread, and checkActivity for activities. Lifecycle callbacks release or pause
 * a screen's bindings in the ConfigStore.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenTracker
{
    static final String simpleName;
    final EventScheduler scheduler;
    final KeyedStateMap<Object> objectStates;
    KeyedStateMap<ValueWrapper> fragmentStates;
    /**
     * Weak keys, so an entry goes away with its object; the value records whether the object's
     * activity passed shouldTrack.
     */
    final Map<Object, Boolean> objectVisibility;
    final ViewTrackerRegistry trackerRegistry;
    final ConfigStore config;
    final EditorScreenCapture screenCapture;
    private BindingRegistry registry;
    DialogHookInstaller dialogHooks;
    DrawableCache cache;
    /**
     * Starts empty. Each new ScreenState takes whatever tree is here at the moment it is made.
     */
    MatchTree matchTree;
    private final KeyedStateMap<Activity> activityStates;
    private WysiwygOwner wysiwyg;
    private final EventBus eventBus;
    /**
     * When true, only activities that DeviceUtils reports as explicitly enabled are tracked; see
     * shouldTrack.
     */
    final boolean requireExplicit;
    /**
     * Public and mutable. Any non-zero value makes the fragment loops stop after their first
     * entry, and makes each constructor toggle LabeledRunnable.debugEnabled.
     */
    public static int debugFlag;
    // Obfuscated string table, decoded once on class load
    private static final String[] strings;
    
    /**
     * Registers every view binding module, giving the cache's Resources to the modules that need
     * them. It is called once, from the constructor, after the registry has been linked to the
     * view trackers.
     */
    private static void initModules(final BindingRegistry bindingRegistry, final DrawableCache drawableCache) {
        final Resources resources = drawableCache.getResources();
        ResourceBindingModule.register(bindingRegistry, resources);
        DrawableBindingModule.register(bindingRegistry, resources, drawableCache);
        ViewBindingModule.register(bindingRegistry);
        LayoutBindingModule.register(bindingRegistry);
        TextBindingModule.register(bindingRegistry);
        ColorBindingModule.register(bindingRegistry);
        SizeBindingModule.register(bindingRegistry);
        CheckedBindingModule.register(bindingRegistry);
        StateBindingModule.register(bindingRegistry);
        RatingBarBindings.registerBindings(bindingRegistry);
        NumberPickerBindings.registerBindings(bindingRegistry);
        ImageViewBindings.bindImageDrawable(bindingRegistry, drawableCache);
    }
    
    public ScreenTracker(final ClassLoader classLoader, final ListenerRegistry listenerRegistry, final EditorSession editorSession, final ConfigHolder configHolder, final ConfigStore configStore, final EventScheduler scheduler, final DrawableCache cache, final boolean requireExplicit) {
        super();
        this.objectStates = new KeyedStateMap<Object>(true);
        this.fragmentStates = new KeyedStateMap<ValueWrapper>(false);
        this.objectVisibility = new WeakHashMap<Object, Boolean>();
        this.activityStates = new KeyedStateMap<Activity>(true);
        this.matchTree = MatchTree.empty();
        this.wysiwyg = null;
        this.scheduler = scheduler;
        this.cache = cache;
        this.config = configStore;
        (this.dialogHooks = new DialogHookInstaller(scheduler, configHolder)).addListener(new DialogHookCallback(this, null));
        this.registry = new BindingRegistry();
        this.eventBus = new EventBus(this);
        this.trackerRegistry = new ViewTrackerRegistry(classLoader, this.registry, scheduler, this.eventBus, configHolder);
        this.requireExplicit = requireExplicit;
        // Links the registry back to the trackers before initModules registers any bindings.
        this.registry.setViewTrackers(this.trackerRegistry);
        initModules(this.registry, this.cache);
        this.screenCapture = new EditorScreenCapture(this, editorSession, configHolder, scheduler);
        if (listenerRegistry != null) {
            listenerRegistry.addActivityListener(new ActivityCallback(this, null));
        }
        if (editorSession != null) {
            // Creates the WysiwygOwner here, so later calls to getEditorCommandHandler return this
            // same handler.
            editorSession.setDelegate(this.getEditorCommandHandler());
        }
        this.cache.setScreenCapture(this.screenCapture);
        // A config already in the store is loaded into the cache as STORED and scheduled at once,
        // without waiting for a change to reach the listener added next.
        final ConfigSnapshot snapshot = configStore.getSnapshot();
        if (snapshot != null) {
            this.cache.handle(Request.STORED, snapshot.getDefinitions(), null, null);
            // Passes false, whereas flush passes true after cancelling pending work.
            this.scheduleApply(false);
        }
        // Config changes after construction arrive only through this listener.
        configStore.addListener(new ConfigListener(this, null));
        // View events and object index changes are listened for only when CompatHelper reports the
        // hooks are in place.
        if (CompatHelper.isHooked()) {
            if (listenerRegistry != null) {
                listenerRegistry.addViewEventListener(new ViewEventForwarder(this, null));
            }
            this.trackerRegistry.getObjectTracker().addListener(new ObjectIndexListener(this, null));
        }
        // Each construction with a non-zero debugFlag flips the global, so building a second
        // tracker turns it back to where it started.
        if (ScreenTracker.debugFlag != 0) {
            LabeledRunnable.debugEnabled = !LabeledRunnable.debugEnabled;
        }
    }
    
    void scheduleApply(final boolean applyImmediately) {
        // Never applies on the calling thread; the runnable waits for the scheduler and carries
        // the flag.
        this.scheduler.post(new ApplyConfigRunnable(this, applyImmediately));
    }
    
    public JSONArray getActivityViews(final Activity activity) {
        // Besides returning JSON, this creates the activity's state if none exists yet.
        this.scheduler.checkActivity(activity);
        this.scheduler.checkThread();
        final JSONArray jsonArray = new JSONArray();
        if (!this.shouldTrack(activity)) {
            return jsonArray;
        }
        // Read once into a local, so the whole loop sees one value even if the static changes
        // meanwhile.
        final int debugFlag = ScreenTracker.debugFlag;
        jsonArray.put(this.getOrCreateActivityState(activity).toJson());
        // Fragment states are not filtered by activity; every tracked fragment is included after
        // the activity's own entry.
        for (final ScreenState screenState : this.fragmentStates.states()) {
            jsonArray.put(screenState.toJson());
            if (debugFlag != 0) {
                return jsonArray;
            }
        }
        return jsonArray;
    }
    
    /**
     * Returns the single ScreenState for an activity, created with the current matchTree on the
     * first request. Later calls return that same state even after matchTree changes, until apply
     * is called on it.
     */
    ScreenState getOrCreateActivityState(final Activity activity) {
        this.scheduler.checkActivity(activity);
        this.scheduler.checkThread();
        final ScreenState existing = this.activityStates.getState(activity);
        if (existing != null) {
            return existing;
        }
        final ScreenState created = ScreenState.forActivity(activity, this.matchTree, this.trackerRegistry);
        this.activityStates.putState(activity, created);
        return created;
    }
    
    /**
     * The same lookup-or-create as for activities, keyed by the fragment wrapper and without
     * checkActivity; the activity only supplies the outer class of the selector.
     */
    ScreenState getFragmentState(final Activity activity, final ValueWrapper valueWrapper, final View view) {
        this.scheduler.checkThread();
        final ScreenState existing = this.fragmentStates.getState(valueWrapper);
        if (existing != null) {
            return existing;
        }
        final ScreenState created = ScreenState.forFragment(valueWrapper, activity, view, this.matchTree, this.trackerRegistry);
        this.fragmentStates.putState(valueWrapper, created);
        return created;
    }
    
    /**
     * index is used only when the state is first made. A later call with a different index gets
     * the stored state, whose selector changes only through ScreenState.attach.
     */
    ScreenState getObjectState(final Object o, final View view, final Integer index) {
        this.scheduler.checkThread();
        final ScreenState existing = this.objectStates.getState(o);
        if (existing != null) {
            return existing;
        }
        final ScreenState created = ScreenState.forObject(o, view, index, this.matchTree, this.trackerRegistry);
        this.objectStates.putState(o, created);
        return created;
    }
    
    /**
     * On the first request, builds a one-item ComponentList holding the activity's selector and
     * stores it in activityStates. That list is kept alongside the ScreenState, not inside it.
     */
    final List<PropertyBag> getActivityBindings(final Activity activity) {
        this.scheduler.checkActivity(activity);
        this.scheduler.checkThread();
        final List<PropertyBag> existing = this.activityStates.getBindings(activity);
        if (existing != null) {
            return existing;
        }
        // Entries 0, 4 and 5 of strings give the selector kinds for activities, fragments and
        // objects; entries 1 to 3 are read as two JSON keys and a log message.
        final PropertyBag propertyBag = PropertyBagFactory.create(strings[0], activity.getClass(), null);
        final ComponentList list = new ComponentList(propertyBag);
        this.activityStates.putBindings(activity, list);
        return list;
    }
    
    /**
     * Same cache-or-build as for activities, with the activity as outer class and no
     * checkActivity.
     */
    List<PropertyBag> getFragmentBindings(final Activity activity, final ValueWrapper valueWrapper) {
        this.scheduler.checkThread();
        final List<PropertyBag> existing = this.fragmentStates.getBindings(valueWrapper);
        if (existing != null) {
            return existing;
        }
        final PropertyBag propertyBag = PropertyBagFactory.create(strings[4], valueWrapper.getValue().getClass(), activity.getClass());
        final ComponentList list = new ComponentList(propertyBag);
        this.fragmentStates.putBindings(valueWrapper, list);
        return list;
    }
    
    /**
     * The index goes into the selector only on the first request; afterwards the cached list is
     * returned unchanged.
     */
    List<PropertyBag> getObjectBindings(final Object o, final Integer index) {
        this.scheduler.checkThread();
        final List<PropertyBag> existing = this.objectStates.getBindings(o);
        if (existing != null) {
            return existing;
        }
        final PropertyBag propertyBag = PropertyBagFactory.createIndexed(strings[5], o.getClass(), null, index);
        final ComponentList list = new ComponentList(propertyBag);
        this.objectStates.putBindings(o, list);
        return list;
    }
    
    public List<Object> getTrackedFragments() {
        // Read once so a change mid-loop cannot alter the result; a non-zero value returns only
        // the first fragment.
        final int debugFlag = ScreenTracker.debugFlag;
        final ArrayList<Object> list = new ArrayList<Object>();
        final Iterator<ValueWrapper> iterator = this.fragmentStates.keys().iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next().getValue());
            if (debugFlag != 0) {
                break;
            }
        }
        return list;
    }
    
    /**
     * A new list on every call: activities first, then fragments, then objects.
     */
    final List<ScreenState> getAllStates() {
        final List<ScreenState> list = new ArrayList<ScreenState>();
        list.addAll(this.activityStates.states());
        list.addAll(this.fragmentStates.states());
        list.addAll(this.objectStates.states());
        return list;
    }
    
    final void flush() {
        // Cancels pending scheduler work first, then posts one apply with true.
        this.scheduler.cancelPending();
        this.scheduleApply(true);
    }
    
    final void refresh() {
        // Unlike scheduleApply, this goes through the scheduler's enqueue rather than post.
        this.scheduler.enqueue(new ConfigRefreshRunnable(this));
    }
    
    void applyActivityConfig(final Activity activity, final JSONObject jsonObject) {
        this.scheduler.checkActivity(activity);
        this.scheduler.checkThread();
        // optString does not throw for a missing key, so the capture key is always set before the
        // rule list is read.
        this.screenCapture.setKey(jsonObject.optString(strings[1]));
        try {
            final List items = VisualRule.toList(jsonObject.getJSONArray(strings[2]));
            // The tree's first key is captured now; a later change of matchTree does not reach
            // this StyleOwner.
            final Integer firstKey = this.matchTree.firstKey();
            this.cache.load(items, new StyleOwner(this, firstKey, items));
        }
        catch (JSONException ex) {
            // A missing or malformed rule array is logged, and nothing is loaded into the cache.
            Logger.error(ScreenTracker.simpleName, strings[3], ex);
        }
        // Outside the try, so the capture refreshes whether or not loading failed.
        this.screenCapture.refresh();
    }
    
    void requestCapture(final JSONObject jsonObject) {
        this.screenCapture.setCaptureContext(jsonObject);
    }
    
    /**
     * Each call adds a new global-layout listener and a new scroll listener, so calling twice for
     * one view registers each twice.
     */
    void attachLayoutListeners(final ScreenState screenState, final View view) {
        this.scheduler.checkThread();
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnGlobalLayoutListener(new LayoutListener(this));
            viewTreeObserver.addOnScrollChangedListener(new ScrollListener(this));
        }
        // A null screenState only adds the listeners and refreshes the capture.
        if (screenState != null) {
            screenState.apply(this.matchTree);
        }
        this.screenCapture.refresh();
    }
    
    final void onRefresh() {
        this.screenCapture.refresh();
    }
    
    void onActivityResumed(final Activity activity) {
        // The current activity is recorded before ActivityUpdateTask is handed to execute.
        this.scheduler.setCurrentActivity(activity);
        this.scheduler.execute(new ActivityUpdateTask(this));
    }
    
    final void onActivityStopped(final Activity activity) {
        // No thread check here; an activity whose bindings were never requested is ignored.
        final List<PropertyBag> bindings = this.activityStates.getBindings(activity);
        if (bindings != null) {
            this.config.releaseBindings(bindings);
        }
    }
    
    final void onActivityPaused(final Activity activity) {
        // Only clears the scheduler's activity; states and bindings stay in their maps.
        this.scheduler.clearActivity(activity);
    }
    
    void onObjectActivity(final Object o, final Activity activity) {
        // Stores the tracking decision for the object's activity; the weak map drops the entry
        // along with the object.
        this.objectVisibility.put(o, this.shouldTrack(activity));
    }
    
    void onObjectRemoved(final Object o) {
        // Removed objects have their bindings paused, and onObjectAdded releases them; activities
        // and fragments only ever release.
        final List<PropertyBag> bindings = this.objectStates.getBindings(o);
        if (bindings != null) {
            this.config.pauseBindings(bindings);
        }
    }
    
    final void onObjectViewChanged(final Object o, final View view, final Integer index) {
        // The view and index are handled later, on the scheduler, by FragmentViewRunnable.
        this.scheduler.enqueue(new FragmentViewRunnable(this, o, view, index));
    }
    
    void onObjectAdded(final Object o) {
        final List<PropertyBag> bindings = this.objectStates.getBindings(o);
        if (bindings != null) {
            this.config.releaseBindings(bindings);
        }
    }
    
    void onFragmentViewChanged(final ValueWrapper valueWrapper, final View view) {
        // The new view is handled through execute by PopupActivityAdapter.
        this.scheduler.execute(new PopupActivityAdapter(this, valueWrapper, view));
    }
    
    void onFragmentRemoved(final ValueWrapper valueWrapper) {
        final List<PropertyBag> bindings = this.fragmentStates.getBindings(valueWrapper);
        // Bindings are released right away on the calling thread; the remaining cleanup is left to
        // FragmentCleanupTask on the scheduler.
        if (bindings != null) {
            this.config.releaseBindings(bindings);
        }
        this.scheduler.execute(new FragmentCleanupTask(this, valueWrapper));
    }
    
    final boolean shouldTrack(final Activity activity) {
        // With requireExplicit false, every activity is tracked and DeviceUtils is never
        // consulted.
        return !this.requireExplicit || DeviceUtils.isExplicitlyEnabled(activity);
    }
    
    public EditorCommandHandler getEditorCommandHandler() {
        // Creates the handler on first use and returns the same one afterwards; there is no
        // locking around the check.
        if (this.wysiwyg == null) {
            this.wysiwyg = new WysiwygOwner(this, null);
        }
        return this.wysiwyg;
    }
    
    // Undoes the XOR string obfuscation with a five-step key
    private static String decode(final String s) {
        // Works character by character, choosing the key by position modulo 5, so equal inputs
        // always give equal outputs; interning lets equal results share one instance.
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 46; break;
                case 1: key = 72; break;
                case 2: key = 21; break;
                case 3: key = 76; break;
                default: key = 28; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    static {
        // Filled before any instance exists, and every index from 0 to 5 is read somewhere in this
        // class.
        strings = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
        simpleName = ScreenTracker.class.getSimpleName();
    }
}
