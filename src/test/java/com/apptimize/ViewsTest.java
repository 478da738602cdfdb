/*
 * Drives the SDK's visual-change path against a real Robolectric activity that holds a TextView, a
 * RatingBar and a NumberPicker. Rules are built from selector paths (pathTo) and fed in either as
 * a processed config (process, through configStore.visit) or as editor styles (showPreview). The
 * tests then take each view's ViewTracker from the ScreenTracker's registry and list the
 * ItemChange keys at its root. The last two tests exercise MatchTree alone with one-entry
 * PropertyBags, and idle() drains the main looper after every step that posts work.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// Visual changes, experiment values kept against the app's setters and the editor's styles from the start, then the
// rule tree. The SDK's JSON keys, binding names and reflective method names are hidden (""): an item change reads its
// property name and value from one key, every binding is named "", and "" is also the reserved name of image
// properties. So a rule's changes reach the trackers of the views it matches, but no binding takes them (a "" property
// is an image that is not loaded), and no setter is found to hook.
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity activity;
    private TextView text;
    private RatingBar rating;
    private NumberPicker picker;
    /**
     * The running SDK's ScreenTracker. Every tracker lookup and the editor handler go through it.
     */
    private ScreenTracker views;

    @Before
    public void startWithActivity() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "views-key");
        views = Apptimize.controller.screenTracker;
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        activity = screen.get();
        LinearLayout layout = new LinearLayout(activity);
        text = new TextView(activity);
        rating = new RatingBar(activity);
        // A rating of 2 that the first test checks is still in place after the rules arrive.
        rating.setRating(2f);
        picker = new NumberPicker(activity);
        layout.addView(text);
        layout.addView(rating);
        layout.addView(picker);
        activity.setContentView(layout);
        // Moving the activity to visible and draining the looper finishes its lifecycle before any
        // test feeds in rules.
        screen.start().resume().visible();
        idle();
    }

    @After
    public void stop() {
        Apptimize.shutdown();
    }

    @Test
    public void processedConfigMatchesRulesToTheActivitysViews() throws Exception {
        // Each rule's path ends at one view, so its change lands only there, and the TextView gets
        // none.
        process(rule(pathTo(rating), "rating rule"), rule(pathTo(picker), "picker rule"));

        assertEquals(Collections.singletonList("rating rule"), changes(rating));
        assertEquals(Collections.singletonList("picker rule"), changes(picker));
        assertEquals(Collections.emptyList(), changes(text));
        // no binding has the rule's property name: the value stays the app's
        assertTrue(tracker(rating).valueOverrides.isEmpty());
        assertEquals(2f, rating.getRating(), 0f);

        // a rule that sets the "" property names an image that is not loaded: the config is not applied
        process(rule(pathTo(rating), ""), rule(pathTo(picker), "picker rule 2"));
        // The picker still reports the first config's change, not "picker rule 2", so the whole
        // second config was rejected, not only its rating rule.
        assertEquals(Collections.singletonList("picker rule"), changes(picker));
    }

    // Experiment values kept against the app's setters, from where a matched rule's value is a tracker's override: the
    // hidden names keep a config's values from any binding and the widgets' setters from their hooks, so the test puts
    // the override in place and calls the handler as the hooking engine would after the app's setText; the tracker puts
    // the rule's value back.
    @Test
    public void anAppSetterCallGetsTheExperimentValueBack() throws Exception {
        // The public setText(CharSequence) is the method that the handler is told was called.
        Method setText = TextView.class.getMethod("setText", CharSequence.class);
        ViewTracker tracker = tracker(text);
        // The binding that the tracker's resolver gives for the text. The override map is keyed on
        // it.
        Binding<?, ?, ?> binding = tracker.propertyResolver.lookup(text, "");
        tracker.valueOverrides = Collections.<Binding<?, ?, ?>, Object>singletonMap(binding, "experiment");

        // The app's own call writes "app" first, as it would before a hook runs.
        text.setText("app");
        // The handler gets the registry, the binding and the method, then is invoked with the
        // receiver and the app's argument. idle() runs what it queued on the main looper before
        // the check.
        new ViewMethodHandler(views.trackerRegistry, binding, setText).invoke(setText, text, new Object[]{"app"});
        idle();
        assertEquals("experiment", text.getText().toString());
    }

    @Test
    public void editorStylesReplaceTheConfigsRules() throws Exception {
        // A config rule on the text comes first, so the test can see the preview displace it.
        process(rule(pathTo(text), "text rule"));
        // a style whose path leads to the RatingBar; its item changes are the path's JSON objects after the first
        JSONArray path = new JSONArray();
        for (PropertyBag bag : pathTo(rating)) {
            path.put(bag.toJson());
        }
        // A single style object whose path array is the RatingBar's selectors turned into JSON.
        JSONObject styles = new JSONObject().put("", new JSONArray().put(new JSONObject().put("", path)));

        views.getEditorCommandHandler().showPreview(styles);
        idle();

        List<String> expected = new ArrayList<String>();
        // Starting at 1 gives one expected key per path entry after the first, in path order: a
        // path of n entries yields n-1 keys.
        for (int i = 1; i < path.length(); i++) {
            expected.add(path.getJSONObject(i).getString(""));
        }
        assertEquals(expected, changes(rating));
        // The text's config rule is gone, so a preview replaces the processed rules rather than
        // adding to them.
        assertEquals(Collections.emptyList(), changes(text));
    }

    @Test
    public void ruleTreeMergesRulesOfOneUpdateAndPrunesRulesNotSentAgain() throws Exception {
        MatchTree tree = MatchTree.empty();
        // x1 and x2 share the path A then X, while y differs in its second step.
        VisualRule x1 = rule(Arrays.asList(bag("A"), bag("X")), "x1");
        VisualRule x2 = rule(Arrays.asList(bag("A"), bag("X")), "x2");
        VisualRule y = rule(Arrays.asList(bag("A"), bag("Y")), "y");

        // x2 comes after y in the list, yet its key joins x1's node in list order.
        tree.update(Arrays.asList(x1, y, x2));
        assertEquals(Arrays.asList("x1", "x2"), keys(tree, "X", 5));
        assertEquals(Collections.singletonList("y"), keys(tree, "Y", 5));

        // The second update lists only x2, so x1 and y, which are absent from it, are pruned.
        tree.update(Collections.singletonList(x2));
        assertEquals(Collections.singletonList("x2"), keys(tree, "X", 5));
        assertEquals(Collections.emptyList(), keys(tree, "Y", 5));
    }

    @Test
    public void moreSpecificSelectorsComeLastAndReadLiveValues() throws Exception {
        Map<String, Object> live = new HashMap<String, Object>();
        live.put("", "X");
        live.put("live", 5);
        // general's second bag is empty, exact's has one entry, and specific's has two, one of
        // them "live" set to 5.
        VisualRule specific = rule(Arrays.asList(bag("A"), new PropertyBag(live)), "specific");
        VisualRule general = rule(Arrays.asList(bag("A"), new PropertyBag(Collections.<String, Object>emptyMap())), "general");
        VisualRule exact = rule(Arrays.asList(bag("A"), bag("X")), "exact");
        MatchTree tree = MatchTree.empty();
        tree.update(Arrays.asList(specific, exact, general));

        // The order follows how many entries a selector has, not the update list: specific was
        // listed first yet comes last.
        assertEquals(Arrays.asList("general", "exact", "specific"), keys(tree, "X", 5));
        // the live value differs: the selector that reads it no longer matches
        assertEquals(Arrays.asList("general", "exact"), keys(tree, "X", 6));
    }

    private void process(VisualRule... rules) {
        // A root record of empty strings and sets, since only the visual rules in the snapshot
        // matter here.
        ExperimentRecord root = new ExperimentRecord("", "", "", 0, 0, null, Collections.<Long>emptySet(),
                Collections.<Long>emptySet(), "", false);
        Map<String, ConfigValue> none = Collections.emptyMap();
        // The snapshot carries no variable values, overrides or scopes, just the rules passed in,
        // with version 1.
        ConfigSnapshot snapshot = new ConfigSnapshot(root, none, none, Collections.<String, Long>emptyMap(),
                Collections.<Long>emptySet(), Collections.<Long>emptySet(), Collections.<String>emptySet(),
                Arrays.asList(rules), null, false, 1);
        // the config store is the NodeVisitor that RequestProcessor hands a processed config to
        Apptimize.controller.configStore.visit(1, null, snapshot, new HashMap<Integer, Integer>());
        // Draining the looper lets the checks that follow process see the config's outcome on the
        // trackers.
        idle();
    }

    /**
     * The property string becomes the single ItemChange's key, which is what changes() and keys()
     * report. The trailing JSONObject is empty.
     */
    private static VisualRule rule(List<PropertyBag> path, String property) throws JSONException {
        return new VisualRule(path, Collections.<ValueChange>singletonList(new ItemChange(new JSONObject().put("", property))),
                new JSONObject());
    }

    // selectors from the activity down to the view: the activity's class, the window's root class, child indexes
    private List<PropertyBag> pathTo(View view) {
        // The path is built from the view upward, prepending each step, so the list reads
        // top-down. For the RatingBar the last bag is 1, its index in the LinearLayout, after the
        // index of each ancestor above it.
        LinkedList<PropertyBag> path = new LinkedList<PropertyBag>();
        View child = view;
        while (child.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) child.getParent();
            path.addFirst(bag(parent.indexOfChild(child)));
            child = parent;
        }
        // child is now the top of the hierarchy, the first view whose parent is not a ViewGroup.
        // Its class follows the activity's class.
        path.addFirst(bag(child.getClass().getName()));
        path.addFirst(bag(activity.getClass().getName()));
        return path;
    }

    private static PropertyBag bag(Object value) {
        return new PropertyBag(Collections.<String, Object>singletonMap("", value));
    }

    private static List<String> keys(MatchTree tree, String second, final Object liveValue) {
        // The lookup returns liveValue for any key, so every selector that reads live data sees
        // the same value.
        ValueLookup live = new ValueLookup() {
            public Object lookup(String key) {
                return liveValue;
            }
        };
        // Matches "A" from the tree's start, then the second bag from that state. The reached
        // state's item changes give the keys.
        return keys(tree.match(bag("A"), live).matchFromRoot(bag(second), live));
    }

    private static List<String> keys(MatchTree state) {
        List<String> keys = new ArrayList<String>();
        for (ItemChange change : state.getItemChanges()) {
            keys.add(change.getKey());
        }
        return keys;
    }

    private List<String> changes(View view) {
        // A view's changes are the item changes at its tracker's root state.
        return keys(tracker(view).getRoot());
    }

    private ViewTracker tracker(View view) {
        // find returns the registry's entry for the view, and the cast expects it to be a
        // ViewTracker.
        return (ViewTracker) views.trackerRegistry.find(view);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so that work posted by the SDK is done before
        // the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
