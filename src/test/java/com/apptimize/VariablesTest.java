/*
 * Checks dynamic variables, info getters and the variable registry on a running SDK. Because the
 * start leaves no RequestProcessor, processed() installs one and plants a ConfigSnapshot, built by
 * snapshot() from maps keyed "name:Type", so that ApptimizeVar.value and the Apptimize getters
 * read that snapshot. Each test ends with shutdown. The registry test needs no snapshot at all.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

// Dynamic variables and info getters from the start, and the registry's rule (the user-attribute getter: ConfigTest).
// The hidden database name leaves the start without its config processing; where a test needs a processed config it
// puts one where RequestProcessor keeps the last result, and the getters read it on the SDK's thread.
@RunWith(RobolectricTestRunner.class)
public class VariablesTest {
    /**
     * Read when the test instance is made. processed() assigns into it, so it must be the holder
     * of the SDK that the getters use.
     */
    private final ConfigHolder holder = Apptimize.controller;

    @After
    public void stop() {
        Apptimize.shutdown();
    }

    @SuppressWarnings("unchecked")
    private void processed(ConfigSnapshot snapshot) throws Exception {
        // The processor gets no event handlers and null collaborators, since the tests use only
        // its result slot.
        holder.requestProcessor = new RequestProcessor(holder, new ContextState(), Collections.<EventHandler>emptyList(),
                null, null, "app-key", "app", null);
        // currentResult is private, so reflection reaches the AtomicReference and sets the
        // snapshot that the getters will read.
        Field result = RequestProcessor.class.getDeclaredField("currentResult");
        result.setAccessible(true);
        ((AtomicReference<ConfigSnapshot>) result.get(holder.requestProcessor)).set(snapshot);
    }

    private static ConfigSnapshot snapshot(Map<String, ConfigValue> experiments, Map<String, ConfigValue> overrides,
                                           Map<String, Long> scopeIds, List<ScopeEntry> scopes) {
        Set<Long> none = new HashSet<>();
        // A registry with version 4 and no entries, named values, flags or conditions. Only the
        // scopes list varies between tests.
        ConfigRegistry registry = new ConfigRegistry(4, Collections.<ConfigEntry>emptyList(), scopes,
                Collections.<NamedValue>emptyList(), Collections.<FlagDefinition>emptyList(), Collections.<Condition>emptyList());
        // "user-7" becomes the snapshot's user id, which getUserId later returns. The Long sets
        // are empty.
        return new ConfigSnapshot(new ExperimentRecord("app", "r1", null, 0, 0, registry, none, none, "", false),
                experiments, overrides, scopeIds, none, none, new HashSet<String>(), new ArrayList<VisualRule>(), "user-7", false, 4);
    }

    @Test
    public void aVariableReadsItsDefaultBeforeAConfigAndTheConfigsValueAfterOne() throws Exception {
        // List.class with String.class as the element type gives the variable the key
        // "items:List<String>", which is the form the experiments map uses below.
        ApptimizeVar<List<String>> items = ApptimizeVar.create("items", List.class, String.class, Arrays.asList("a"));
        ApptimizeVar<Double> ratio = ApptimizeVar.create("ratio", Double.class, null, 0.5);
        // the start could not make the config processing (hidden store name): the defaults
        assertNull(holder.getRequestProcessor());
        // With no processor, both value() and the getter fall back to the defaults they were
        // given.
        assertEquals(Arrays.asList("a"), items.value());
        assertEquals("plain", Apptimize.getStringVariable("title", "plain"));

        Map<String, ConfigValue> experiments = new HashMap<>();
        experiments.put("items:List<String>", new ConfigValue("items:List<String>", new JSONArray().put("b").put("c")));
        experiments.put("title:String", new ConfigValue("title:String", "from experiment"));
        experiments.put("count:Double", new ConfigValue("count:Double", 3));
        // flag's key says String, but its value is the int 1.
        experiments.put("flag:String", new ConfigValue("flag:String", 1));
        processed(snapshot(experiments, Collections.singletonMap("title:String", new ConfigValue("title:String", "won")),
                new HashMap<String, Long>(), Collections.<ScopeEntry>emptyList()));
        assertEquals(Arrays.asList("b", "c"), items.value());
        // ratio has no entry in either map, so it keeps 0.5 even once a config exists.
        assertEquals(0.5, ratio.value(), 0);
        // title is in both maps, and the getter returns the override "won", so overrides beat
        // experiment values.
        assertEquals("won", Apptimize.getStringVariable("title", "plain"));
        // count is stored as the int 3 but read back as 3.0, so a numeric value converts to
        // Double.
        assertEquals(3.0, Apptimize.getDoubleVariable("count", 1.0), 0);
        // a value of another type leaves the default
        assertEquals("plain", Apptimize.getStringVariable("flag", "plain"));
    }

    @Test
    public void theInfoGettersReturnWhatTheSdkStateHolds() throws Exception {
        // Before any snapshot, the getters answer null or an empty flag set.
        assertNull(Apptimize.getInstantUpdateOrWinnerInfo());
        assertEquals(EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class), Apptimize.getMetadataStateFlags());
        assertNull(Apptimize.getEnrollmentValues());
        // getInstallId is asked twice to show that the id is kept and not drawn anew on each call.
        String installId = Apptimize.getInstallId();
        assertNotNull(installId);
        assertEquals(installId, Apptimize.getInstallId());

        ConfigValue color = new ConfigValue("color:String", "blue");
        // color's override points through scopeIds at scope 9. Scope 8 is listed, but no value
        // maps to it.
        processed(snapshot(new HashMap<String, ConfigValue>(), Collections.singletonMap("color:String", color),
                Collections.singletonMap("color:String", 9L),
                Arrays.asList(new ScopeEntry(9, "winner", Collections.<VariantItem>singletonList(color)),
                        new ScopeEntry(8, "not applied", Collections.<VariantItem>emptyList()))));
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> infos = Apptimize.getInstantUpdateOrWinnerInfo();
        // The test expects only the scope reached through scopeIds, so "not applied" (id 8) is
        // left out.
        assertEquals(Collections.singleton("winner"), infos.keySet());
        assertEquals(9L, infos.get("winner").getId());
        // Planting a snapshot is enough to raise the PROCESSED flag.
        assertEquals(EnumSet.of(Apptimize.ApptimizeMetadataStateFlags.PROCESSED), Apptimize.getMetadataStateFlags());
        assertEquals("user-7", Apptimize.getUserId());
    }

    @Test
    public void theRegistryKeepsOneVariablePerQualifiedNameAndDefault() {
        ApptimizeVar<String> first = ApptimizeVar.create("greeting", String.class, null, "hi");
        // The same name, type and default give back the first instance.
        assertSame(first, ApptimizeVar.create("greeting", String.class, null, "hi"));
        // A different default makes a second variable under the same qualified name. Both are kept
        // in that name's registry list, in creation order.
        ApptimizeVar<String> other = ApptimizeVar.create("greeting", String.class, null, "hello");
        assertNotSame(first, other);
        // Changing the type gives another instance, and it does not join the list checked next,
        // which holds only first and other.
        assertNotSame(first, ApptimizeVar.create("greeting", Integer.class, null, 1));
        assertEquals(Arrays.asList(first, other), VariableRegistry.getRegistry().get(ApptimizeVarAccessor.getQualifiedName(first)));
        ApptimizeVar<String> none = ApptimizeVar.create("empty", String.class, null, null);
        // A null default still matches a later null default, so the lookup copes with null.
        assertSame(none, ApptimizeVar.create("empty", String.class, null, null));
    }
}
