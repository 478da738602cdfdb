/*
 * Builds configs, conditions and snapshots directly, using reflection where a constructor or
 * method isn't public, and checks what each step yields. Conditions evaluate against a small
 * environment to TRUE, FALSE or null for unknown. RequestProcessor's private filters walk a
 * registry into eligible experiments and winning values. ConfigSnapshot compares two snapshots to
 * tell the enrollment listener who left and why. The shared holder is the one the app's start
 * made, and the teardown clears the listener, the forced rollout group and the SDK after every
 * test.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// Config processing, conditions, enrollment, flags, values, the SDK's rollout group, and their rules.
// With the hidden database name the start's owners (ExperimentController, FlagEvaluator, ExperimentSyncer) can't load
// their state, so the start leaves them and RequestProcessor out; the tests assert that stop, run the owners on the
// tests' in-memory store and cover the logic that runs without the hidden literals through the classes the processor
// joins.
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * Captured once per test instance; changes made to it, such as the controller installed in
     * valuesAreTrackedPerKeyAndASessionSavesThem, last until the teardown's shutdown.
     */
    private final ConfigHolder holder = Apptimize.controller;
    /**
     * Holds listener callbacks in the order they arrive, so one assertion can check both the
     * reasons and their order.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Undoes the static state that tests change: the enrollment listener, the forced rollout group
     * that aDeviceIdGetsItsRolloutGroup sets to PAUSED, and the running SDK. Without this, a later
     * test would inherit them.
     */
    @After
    public void stop() {
        Apptimize.setEnrollmentListener(null);
        DebugSwitches.forcedGroup = RolloutGroup.UNSET;
        Apptimize.shutdown();
    }

    /**
     * Condition's constructor can't be reached from here, so reflection opens it; the holder
     * argument is always null, so every condition built here has no holder.
     */
    private static Condition condition(ValueType type, ValueSource source, Operator operator, Object value) throws Exception {
        Constructor<Condition> constructor = Condition.class.getDeclaredConstructor(ValueType.class, ValueSource.class,
                Operator.class, Object.class, ConfigHolder.class);
        constructor.setAccessible(true);
        return constructor.newInstance(type, source, operator, value, null);
    }

    /**
     * Builds a VALUE rule whose source is the fixed string value, compared with operand by
     * operator, so the result depends on no environment entry.
     */
    private static Condition constant(String value, Operator operator, Object operand) throws Exception {
        return condition(ValueType.VALUE, new ConstantSource(value), operator, operand);
    }

    /**
     * Builds an experiment entry with an empty first condition list, no signed payloads and the
     * given second list, which these tests pass as exclusions. An entry whose exclusion holds is
     * left out of the walk unless it is forced.
     */
    private static ConfigEntry entry(long id, String key, long variantId, List<Condition> exclusions, VariantItem... items) {
        return new ConfigEntry(id, key, variantId, Collections.<Condition>emptyList(), exclusions,
                Collections.<SignedPayload>emptyList(), Arrays.asList(items));
    }

    /**
     * Every registry here gets 4 as its first argument; the parsed config in the first test
     * carries the same number, and the stored registry built with 5 outranks one of these.
     */
    private static ConfigRegistry registry(List<ScopeEntry> scopes, ConfigEntry... entries) {
        return new ConfigRegistry(4, Arrays.asList(entries), scopes, Collections.<NamedValue>emptyList(),
                Collections.<FlagDefinition>emptyList(), Collections.<Condition>emptyList());
    }

    /**
     * Wraps the registry in a record for app "app" with id "r1". The active ids mix experiment and
     * variant ids in one set, so 3L, 32L marks entry 3 on variant 32.
     */
    private static ConfigSnapshot snapshot(ConfigRegistry registry, Map<String, ConfigValue> overrides, Long... active) {
        Set<Long> none = new HashSet<>();
        return new ConfigSnapshot(new ExperimentRecord("app", "r1", null, 0, 0, registry, none, none, "", false),
                new HashMap<String, ConfigValue>(), overrides, new HashMap<String, Long>(),
                new HashSet<>(Arrays.asList(active)), none, new HashSet<String>(), new ArrayList<VisualRule>(), null, false, 4);
    }

    /**
     * Uses two maps: properties holding os = 14, which HAS_KEY and LookupSource read, and
     * attributes holding plan = gold, which PropertySource reads; PropertySource("missing") finds
     * neither and evaluates to null.
     */
    private static Environment environment() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("os", "14");
        return new Environment(properties, Collections.<String, Object>singletonMap("plan", "gold"));
    }

    @Test
    public void aConfigIsParsedIndexedAndSavedButTheStartCantProcessItWithTheHiddenStoreName() throws Exception {
        // the start: the owners load from the store, whose name is hidden, so the processor is not made
        assertNull(holder.getRequestProcessor());
        assertThrows(StringIndexOutOfBoundsException.class, () -> new ExperimentController(holder.getDataStore(), holder));

        // A value name carries its type after a colon, as in "color:String", and the registry
        // lists it by that full name in getKeys.
        JSONObject item = new JSONObject().put(ConfigValue.NAME, "color:String").put(ConfigValue.VALUE_KEY, "red");
        // RolloutRule.fromJson chooses the rule kind from the number stored beside the entries: 4
        // yields the ConfigRegistry cast below, while 3 is refused with ApptimizeException at the
        // end of this test.
        JSONObject json = new JSONObject().put("", 4)
                .put(ConfigRegistry.ENTRIES, new JSONArray().put(new JSONObject().put(ConfigEntry.ID, 7)
                        .put(ConfigElement.KEY, "checkout").put(ConfigEntry.VARIANT_ID, 71)
                        .put(ConfigElement.ITEMS, new JSONArray().put(item))));
        ConfigRegistry registry = (ConfigRegistry) RolloutRule.fromJson(json, holder);
        assertEquals("checkout", registry.getEntry(7L).getKey());
        assertEquals(Collections.singletonList("color:String"), registry.getKeys());
        assertEquals(1, registry.getElements().size());
        // A round trip through toJson and fromJson keeps the entries, shown by entry 7's variant
        // id of 71 surviving it.
        ConfigRegistry again = (ConfigRegistry) RolloutRule.fromJson(registry.toJson(), holder);
        assertEquals(71L, again.getEntry(7L).getVariantId());

        // a snapshot's keys are hidden: all its fields are written under the one key "", so it can't be restored
        String saved = ConfigSnapshot.toJsonString(snapshot(registry, new HashMap<String, ConfigValue>(), 7L), false);
        assertEquals(1, new JSONObject(saved).length());
        // Restoring an unreadable snapshot returns null rather than throwing, so null here means
        // that nothing could be restored.
        assertNull(ConfigSnapshot.fromJsonString(saved, holder));
        assertThrows(ApptimizeException.class, () -> RolloutRule.fromJson(new JSONObject().put("", 3), holder));
    }

    // A stored config that outranks the incoming one is kept, and it is the one the providers get ready
    @Test
    public void theProvidersGetReadyTheConfigThatIsKept() throws Exception {
        // Rank 5 is above the 4 that registry() gives the incoming config, so this stored one
        // wins.
        ConfigRegistry stored = new ConfigRegistry(5, Collections.<ConfigEntry>emptyList(), Collections.<ScopeEntry>emptyList(),
                Collections.<NamedValue>emptyList(), Collections.<FlagDefinition>emptyList(), Collections.<Condition>emptyList());
        ContextState context = new ContextState();
        context.setRecord(new ExperimentRecord("app", "r1", null, 0, 0, stored, new HashSet<Long>(), new HashSet<Long>(), "", false));
        final BlockingQueue<RolloutRule> readied = new LinkedBlockingQueue<>();
        // Each provider receives the rule being readied; this one records it and reports failure
        // at once, and the queue lets the test thread wait for that hand-off.
        EventHandler provider = (request, rule, env, callback) -> {
            readied.add(rule);
            callback.onFailure();
        };
        RequestProcessor processor = new RequestProcessor(holder, context, Collections.singletonList(provider), null, null,
                "app-key", "app", null);
        // The incoming registry has no entries and a new id "r2"; assertSame below checks that the
        // provider got the stored instance itself, not an equal copy.
        processor.enqueue(RequestType.FORCE_REMOTE_CONFIG, 1, registry(Collections.<ScopeEntry>emptyList()), false, "r2",
                null, false, null, new HashSet<Long>(), new HashSet<Long>(), false, environment(), "app",
                new HashMap<Integer, Integer>());
        assertSame(stored, readied.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aConditionReadFromTheHiddenRuleFormatCantNameItsOperator() throws Exception {
        // every key of a rule is "": a rule that names its operator names three sources at once and is refused
        assertThrows(JSONException.class, () -> Condition.fromJson(new JSONObject().put("", "EQUALS"), holder));
        // An empty rule names no operator, and evaluating it gives null, the unknown result,
        // rather than an exception.
        assertNull(Condition.fromJson(new JSONObject(), holder).evaluate(environment()));
        // a value rule that names no source has no value to export and is left out of the rules sent to the editor
        Condition noSource = condition(ValueType.VALUE, null, Operator.EQUALS, "gold");
        // Of the two rules only the constant one is exported, so the array holds 1.
        assertEquals(1, Condition.toJsonArrayFor(Arrays.asList(noSource, constant("a", Operator.EQUALS, "a")),
                environment()).length());

        // This is an AND of two true rules: os is a property, and plan = gold matches GOLD because
        // EQUALS ignores case, as the next test shows again.
        Condition tree = condition(ValueType.GROUP, null, Operator.AND, Arrays.asList(
                condition(ValueType.RULE, null, Operator.HAS_KEY, "os"),
                condition(ValueType.VALUE, new PropertySource("plan"), Operator.EQUALS, "GOLD")));
        assertEquals(Boolean.TRUE, tree.evaluate(environment()));
        // a property that is set compares as a version, and the version pattern is hidden
        assertNull(condition(ValueType.VALUE, new LookupSource("os"), Operator.EQUALS, "14").evaluate(environment()));
        // Even plain dotted versions throw here instead of returning an order.
        assertThrows(NumberFormatException.class, () -> Condition.compareVersions("1.9", "1.10"));
    }

    @Test
    public void eachOperatorFamilyDecidesItsRule() throws Exception {
        Environment env = environment();
        // EQUALS ignores case, so "Red" equals "red".
        assertEquals(Boolean.TRUE, constant("Red", Operator.EQUALS, "red").evaluate(env));
        // The string "12" and the number 3 compare as numbers, so 12 > 3 holds, while a text
        // comparison would put "12" before "3".
        assertEquals(Boolean.TRUE, constant("12", Operator.GREATER_THAN, 3).evaluate(env));
        // 2 ≤ 1.5 is false, so this comparison of an integer string with a decimal gives FALSE,
        // not unknown.
        assertEquals(Boolean.FALSE, constant("2", Operator.LESS_THAN_OR_EQUAL, 1.5).evaluate(env));
        // MATCHES ignores case too: "a-42" matches A-\d+ despite the lower-case a.
        assertEquals(Boolean.TRUE, constant("a-42", Operator.MATCHES, "A-\\d+").evaluate(env));
        // A pattern that can't compile, such as "(", gives unknown instead of an exception.
        assertNull(constant("a", Operator.MATCHES, "(").evaluate(env));
        // LIST rules test whether the source's value is a member of the list: b is in [a, b], so
        // NOT_IN [b] is false on the next line.
        assertEquals(Boolean.TRUE, condition(ValueType.LIST, new ConstantSource("b"), Operator.IN, Arrays.asList("a", "b")).evaluate(env));
        assertEquals(Boolean.FALSE, condition(ValueType.LIST, new ConstantSource("b"), Operator.NOT_IN, Arrays.asList("b")).evaluate(env));
        // RULE rules look at the environment itself: os is a property key, app is set nowhere, and
        // OR is an operator name the code knows.
        assertEquals(Boolean.TRUE, condition(ValueType.RULE, null, Operator.HAS_KEY, "os").evaluate(env));
        assertEquals(Boolean.TRUE, condition(ValueType.RULE, null, Operator.IS_UNSET, "app").evaluate(env));
        assertEquals(Boolean.TRUE, condition(ValueType.RULE, null, Operator.IS_KNOWN_OPERATOR, "OR").evaluate(env));
        // A missing property makes the value unknown, so the comparison evaluates to null, not
        // FALSE.
        assertNull(condition(ValueType.VALUE, new PropertySource("missing"), Operator.EQUALS, "x").evaluate(env));
    }

    @Test
    public void andOrNotCombineTrueFalseAndUnknown() throws Exception {
        Environment env = environment();
        Condition yes = constant("a", Operator.EQUALS, "a");
        Condition no = constant("a", Operator.EQUALS, "b");
        Condition unknown = condition(ValueType.VALUE, new PropertySource("missing"), Operator.EQUALS, "x");
        // A FALSE member decides AND even when an unknown member is present: true, unknown, false
        // gives FALSE.
        assertEquals(Boolean.FALSE, condition(ValueType.GROUP, null, Operator.AND, Arrays.asList(yes, unknown, no)).evaluate(env));
        // With no FALSE member, one unknown leaves AND unknown.
        assertNull(condition(ValueType.GROUP, null, Operator.AND, Arrays.asList(yes, unknown)).evaluate(env));
        // A TRUE member decides OR, whatever the other members are.
        assertEquals(Boolean.TRUE, condition(ValueType.GROUP, null, Operator.OR, Arrays.asList(unknown, yes)).evaluate(env));
        // With no TRUE member, one unknown leaves OR unknown.
        assertNull(condition(ValueType.GROUP, null, Operator.OR, Arrays.asList(no, unknown)).evaluate(env));
        assertEquals(Boolean.TRUE, condition(ValueType.GROUP, null, Operator.NOT, Arrays.asList(no)).evaluate(env));
        // NOT of one operand negates it; with two operands it yields unknown.
        assertNull(condition(ValueType.GROUP, null, Operator.NOT, Arrays.asList(yes, no)).evaluate(env));
        // IS_NULL turns an unknown result into TRUE, so a rule can test for a missing value.
        assertEquals(Boolean.TRUE, condition(ValueType.GROUP, null, Operator.IS_NULL, Arrays.asList(unknown)).evaluate(env));
    }

    @Test
    public void theWalkRecordsEligibleExperimentsAndTheWinnersValues() throws Exception {
        // Each name ends in its type, ":String" or ":Double", matching the Java type of the value
        // given here.
        ConfigValue color = new ConfigValue("color:String", "red");
        ConfigValue size = new ConfigValue("size:Double", 2.0);
        ConfigEntry open = entry(1, "open", 11, Collections.<Condition>emptyList(), color);
        // Its only exclusion always holds (a = a), so this entry is dropped from the walk unless
        // it is forced.
        ConfigEntry excluded = entry(2, "excluded", 21, Collections.singletonList(constant("a", Operator.EQUALS, "a")));
        // Scope 9 carries the size value and no experiment does, so only applyNameFilters can pick
        // it.
        ConfigRegistry registry = registry(Collections.singletonList(
                new ScopeEntry(9, "winner", Collections.<VariantItem>singletonList(size))), open, excluded);

        // With no forced ids, entry 1 has no exclusions and stays while entry 2 is excluded, so
        // only 1 is applied.
        Map<Long, ExperimentEntry> applied = walk(registry, new HashSet<Long>());
        assertEquals(Collections.singleton(1L), applied.keySet());
        // forced ids: only the listed experiments are eligible, whatever their conditions say
        assertEquals(Collections.singleton(2L), walk(registry, new HashSet<>(Arrays.asList(2L))).keySet());

        Map<String, ConfigValue> winners = new HashMap<>();
        Map<String, Long> scopes = new HashMap<>();
        // applyNameFilters is private and static, so it is reached by reflection and invoked with
        // a null receiver. It fills winners by value name and fills scopes with the id of the
        // scope that supplied each value.
        Method names = RequestProcessor.class.getDeclaredMethod("applyNameFilters", ConfigRegistry.class, Map.class,
                Map.class, List.class, Environment.class, ConfigHolder.class);
        names.setAccessible(true);
        names.invoke(null, registry, winners, scopes, new ArrayList<VisualRule>(), environment(), holder);
        // color comes only from an experiment, never from a scope, so it is not among the winners.
        assertEquals(Collections.singletonMap("size:Double", size), winners);
        assertEquals(Long.valueOf(9), scopes.get("size:Double"));
    }

    /**
     * Runs RequestProcessor's private static applyFilters on fresh maps, a new SDK parameters
     * builder and the caller's forced ids, and returns the entries it applied.
     */
    private Map<Long, ExperimentEntry> walk(ConfigRegistry registry, Set<Long> forced) throws Exception {
        Method applyFilters = RequestProcessor.class.getDeclaredMethod("applyFilters", ConfigRegistry.class, Map.class,
                Map.class, Map.class, Set.class, Map.class, List.class, SdkParametersBuilder.class, Set.class,
                Environment.class, String.class, String.class, ConfigHolder.class);
        applyFilters.setAccessible(true);
        Map<Long, ExperimentEntry> applied = new HashMap<>();
        Map<String, ConfigValue> values = new HashMap<>();
        applyFilters.invoke(null, registry, new HashMap<Long, ExperimentEntry>(), applied, values, new HashSet<Long>(),
                new HashMap<String, Long>(), new ArrayList<VisualRule>(), SdkParametersBuilder.create(), forced,
                environment(), "app-key", null, holder);
        // Each applied entry's items must have been recorded among the values, which is the link
        // the walk keeps between an experiment and its values.
        for (ExperimentEntry entry : applied.values()) {
            for (VariantItem item : entry.experiment.getItems()) {
                assertTrue(values.containsValue(item));
            }
        }
        return applied;
    }

    @Test
    public void theAppIsToldEachReasonForLeavingAndEachEnrollment() {
        // The listener records each callback as text, so the final list shows both the reasons and
        // the order in which they came.
        Apptimize.setEnrollmentListener(new EnrollmentListener() {
            public void onEnrolled(ConfigEntry experiment) {
                calls.add("enrolled " + experiment.getKey());
            }

            public void onUnenrolled(ConfigEntry experiment, Apptimize.UnenrollmentReason reason) {
                calls.add(experiment.getKey() + " " + reason);
            }
        });
        List<Condition> none = Collections.emptyList();
        ConfigValue winner = new ConfigValue("color:String", "blue");
        // Before the change there are four entries, each active on its variant: 1 on 11, 2 on 21,
        // 3 on 31 and 4 on 41.
        ConfigSnapshot old = snapshot(registry(Collections.<ScopeEntry>emptyList(), entry(1, "won", 11, none),
                entry(2, "stopped", 21, none), entry(3, "changed", 31, none), entry(4, "left", 41, none)),
                new HashMap<String, ConfigValue>(), 1L, 11L, 2L, 21L, 3L, 31L, 4L, 41L);
        // After the change, won is inactive while a scope named won and an override carry its
        // value, stopped is gone, changed runs variant 32, left is present but inactive, and new
        // is active on 51.
        ConfigSnapshot next = snapshot(registry(Collections.singletonList(
                        new ScopeEntry(9, "won", Collections.<VariantItem>singletonList(winner))),
                        entry(1, "won", 11, none), entry(3, "changed", 32, none), entry(4, "left", 41, none),
                        entry(5, "new", 51, none)),
                Collections.singletonMap("color:String", winner), 3L, 32L, 5L, 51L);

        ConfigSnapshot.notifyUnenrollments(old, next, new ListenerAdapter(new EnrollmentTracker(null, null)));
        // Every unenrollment comes before any enrollment, in entry order. changed both leaves with
        // VARIANT_CHANGED and enrolls again on its new variant, and an entry that is present but
        // inactive gets OTHER.
        assertEquals(Arrays.asList("won EXPERIMENT_WINNER_SELECTED", "stopped EXPERIMENT_STOPPED",
                "changed VARIANT_CHANGED", "left OTHER", "enrolled changed", "enrolled new"), calls);
    }

    // Flags on the tests' store, as the start can't make a FlagEvaluator. The sticky flag "gold" was on in an earlier
    // run: the override stored then keeps it on.
    @Test
    public void flagsAreOnWhenTheirConditionsHoldOrAStoredOverrideSaysSo() throws Exception {
        MemoryStore database = new MemoryStore();
        // The stored override is a JSON object that maps each flag name to its saved value.
        database.values.put("flags", new JSONObject().put("gold", true).toString());
        FlagEvaluator flags = new FlagEvaluator(database, holder);
        List<Condition> holds = Arrays.asList(constant("a", Operator.EQUALS, "a"),
                condition(ValueType.RULE, null, Operator.HAS_KEY, "os"));
        List<Condition> fails = Collections.singletonList(constant("a", Operator.EQUALS, "b"));
        // The third argument marks a flag as sticky: gold's conditions fail, yet the stored true
        // keeps it on, while dark, which is not sticky, is off.
        List<FlagDefinition> definitions = Arrays.asList(new FlagDefinition("beta", holds, false),
                new FlagDefinition("dark", fails, false), new FlagDefinition("gold", fails, true));

        // the methods that store the values are bound by hidden names: no binder is made, so the evaluation stops
        // when it hands the values on to be stored, after keeping them
        assertThrows(NullPointerException.class, () -> flags.evaluateFlags(definitions, environment()));
        Map<String, Boolean> expected = new HashMap<>();
        expected.put("beta", true);
        expected.put("dark", false);
        expected.put("gold", true);
        // The values were kept before the exception, so all three are readable: beta is on because
        // all its conditions hold, dark is off, and gold is on from the override.
        assertEquals(expected, flags.getValues());
    }

    // Values on the tests' store: by key, a session that saves them, and the values read back
    @Test
    public void valuesAreTrackedPerKeyAndASessionSavesThem() throws Exception {
        MemoryStore database = new MemoryStore();
        // This controller is built straight on the test's store, which works here even though the
        // start could not build one on its own store.
        ExperimentController controller = new ExperimentController(database, holder);
        Map<String, Object> gold = Collections.<String, Object>singletonMap("plan", "gold");
        // track returns whether the values changed: the first call adds plan = gold, and the
        // identical second call changes nothing.
        assertTrue(controller.track(ExperimentKey.DEFAULTS, false, gold));
        assertFalse(controller.track(ExperimentKey.DEFAULTS, false, gold));
        controller.track(ExperimentKey.QUALIFIED, false, Collections.<String, Object>singletonMap("seen", 3));
        assertEquals(gold, controller.get(ExperimentKey.DEFAULTS));
        // getFiltered with the current variant store still returns the defaults.
        assertEquals(gold, controller.getFiltered(VariantStore.current()));
        // Installing the controller on the shared holder is what lets Apptimize.getUserAttribute
        // read plan through it.
        holder.experimentController = controller;
        assertEquals("gold", Apptimize.getUserAttribute("plan"));

        // the session's start saves the values after the store's 2 s delay, which completes the session
        controller.scheduleSave();
        // waitForCompletion runs on another thread under a 20 s limit, so a session that never
        // completes fails the test instead of hanging it.
        CompletableFuture.runAsync(controller::waitForCompletion).get(20, TimeUnit.SECONDS);
        assertEquals(1, controller.getSessionIndex());
        // A second controller on the same store reads back what the session saved, which shows the
        // save reached the store.
        ExperimentController restarted = new ExperimentController(database, holder);
        assertEquals(gold, restarted.get(ExperimentKey.DEFAULTS));
        // Values of other keys are stored under the key's qualified name, here the one for seen.
        assertEquals(3, restarted.getAll().get(ExperimentKey.QUALIFIED.qualify("seen")));

        // With true, the given map replaces the stored values: an empty map clears them and still
        // counts as a change.
        assertTrue(controller.track(ExperimentKey.DEFAULTS, true, Collections.<String, Object>emptyMap()));
        assertTrue(controller.get(ExperimentKey.DEFAULTS).isEmpty());
    }

    @Test
    public void aDeviceIdGetsItsRolloutGroup() {
        // the example app's start set the group once its manager had started
        assertEquals(RolloutGroup.ENABLED.getValue(), SamplingState.getStateValue());
        // The toggle is enabled but not active; between the calls below, only the enabled answer
        // changes.
        ToggleState enabled = toggle(true, false);
        String id = "1b4e28ba-2fa1-11d2-883f-0016d3cca427";
        // With UNSET and a UUID device id the group comes from the toggle: ENABLED when the toggle
        // is enabled, and DEFAULT on the call below, where it is not.
        SamplingState.initialize(RuntimeEnvironment.getApplication(), RolloutGroup.UNSET, id, enabled);
        assertTrue(SamplingState.isEnabled());
        assertEquals(RolloutGroup.ENABLED.getValue(), SamplingState.getStateValue());
        SamplingState.initialize(RuntimeEnvironment.getApplication(), RolloutGroup.UNSET, id, toggle(false, false));
        assertEquals(RolloutGroup.DEFAULT.getValue(), SamplingState.getStateValue());
        // moveToPending replaces the group, whatever initialize chose.
        SamplingState.moveToPending();
        assertEquals(RolloutGroup.PENDING.getValue(), SamplingState.getStateValue());

        // A forced group outranks the toggle, so the same enabled toggle now yields PAUSED; the
        // teardown restores UNSET.
        DebugSwitches.forcedGroup = RolloutGroup.PAUSED;
        SamplingState.initialize(RuntimeEnvironment.getApplication(), RolloutGroup.UNSET, id, enabled);
        assertTrue(SamplingState.isPaused());
        // an id that is no UUID keeps the given group
        SamplingState.initialize(RuntimeEnvironment.getApplication(), RolloutGroup.FINAL, "not-a-uuid", enabled);
        assertTrue(SamplingState.isFinal());
    }

    /**
     * Returns a ToggleState with fixed answers, so each initialize call sees a known enabled and
     * active state.
     */
    private static ToggleState toggle(final boolean enabled, final boolean active) {
        return new ToggleState() {
            public boolean isEnabled() {
                return enabled;
            }

            public boolean isActive() {
                return active;
            }
        };
    }
}
