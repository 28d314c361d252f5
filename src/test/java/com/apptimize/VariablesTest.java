package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.apptimize.stubs.ServerStandIn;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Flags, variables and code blocks read from the applied state. A metadata document cannot carry a value under a
 * name of its own (every key is the hidden ""), so values come in as another process's saved state through the state
 * bridge's receiving side (StateManager.restoreState, keyed by name); what no document can carry at all (a flag that
 * is on, a code block's variant method) goes in through StateManager.saveState, where the metadata walk puts values.
 */
@RunWith(RobolectricTestRunner.class)
public class VariablesTest {
    private static final long EXPERIMENT = 11;
    private ServerStandIn server;

    public static class Banner extends ApptimizeTest {
        final List<String> ran = new ArrayList<>();

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        public void wide() {
            ran.add("wide");
            throw new IllegalStateException("wide");
        }
    }

    @After
    public void stop() throws Exception {
        server.stop();
        SdkTestSupport.reset();
    }

    private TestRunner start(boolean metadata) throws Exception {
        server = new ServerStandIn(0);
        if (metadata) {
            server.setMetadata("{\"experiments\":[{\"\":" + EXPERIMENT + "}]}");
        }
        TestRunner runner = SdkTestSupport.setup(server);
        for (long end = System.currentTimeMillis() + 15000; metadata && !enrolled(runner); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
        return runner;
    }

    private static boolean enrolled(TestRunner runner) {
        ExperimentSnapshot state = runner.getDataStore().getConfig();
        return state != null && state.getEnrolledIds().contains(EXPERIMENT);
    }

    private static StoredValue value(String name, Object value) {
        return new StoredStringValue(name, false, null, null, value);
    }

    private static Map<String, Long> ids(Set<String> keys) {
        Map<String, Long> ids = new HashMap<>();
        keys.forEach(k -> ids.put(k, EXPERIMENT));
        return ids;
    }

    /** Another process's saved state, its values as that process's StateManager.saveState sends them. */
    private static void receiveSavedState(TestRunner runner, StoredValue... values) throws Exception {
        ExperimentSnapshot now = runner.getDataStore().getConfig();
        Map<String, Object> docs = new HashMap<>();
        for (StoredValue v : values) {
            docs.put(v.format(), JsonUtils.unwrapJson(v.toJson()));
        }
        Object[] state = {JsonUtils.unwrapJson(now.getStore().toJson()), docs, new HashMap<>(), ids(docs.keySet()),
                new HashSet<>(now.getEnrolledIds()), new HashSet<String>(), new ArrayList<Object>()};
        // the bridge's call names are hidden strings (""): the receiver picks the method that the arguments fit
        Apptimize.core.getClientManager().getStore(StateManager.class.getName()).getValue("", state);
    }

    private static void saveState(TestRunner runner, StoredValue value) throws Exception {
        Field engine = DataStore.class.getDeclaredField("engine");
        engine.setAccessible(true);
        StateManager manager = (StateManager) engine.get(runner.getDataStore());
        Method save = StateManager.class.getDeclaredMethod("saveState", ExperimentSpec.class, Map.class, Map.class,
                Map.class, Set.class, Set.class, List.class);
        save.setAccessible(true);
        ExperimentSnapshot now = runner.getDataStore().getConfig();
        save.invoke(manager, now.getStore(), Collections.singletonMap(value.format(), value), new HashMap<>(),
                ids(Collections.singleton(value.format())), now.getEnrolledIds(), new HashSet<>(), new ArrayList<>());
    }

    private static boolean mismatchReported() {
        return Apptimize.core.getErrorReporter().getReports().stream().anyMatch(r -> r[0] == ErrorType.MISMATCH);
    }

    @Test
    public void withoutMetadataEveryCallGivesItsDefault() throws Exception {
        start(false);
        assertFalse(Apptimize.isFeatureFlagOn("beta"));
        assertEquals(3, Apptimize.getInteger("count", 3));
        assertEquals(0.5, Apptimize.getDouble("ratio", 0.5), 0);
        assertEquals("red", Apptimize.getString("color", "red"));
        assertEquals("red", ApptimizeVar.createString("color", "red").value());
        Banner banner = new Banner();
        assertNull(Apptimize.runTest("banner", banner));
        assertEquals(Arrays.asList("baseline"), banner.ran);
    }

    @Test
    public void aFlagIsOnWhenTheAppliedStateHoldsItOn() throws Exception {
        TestRunner runner = start(true);
        saveState(runner, value("beta", Boolean.TRUE));
        assertTrue(Apptimize.isFeatureFlagOn("beta"));
        assertFalse(Apptimize.isFeatureFlagOn("gamma"));
    }

    @Test
    public void typedVariablesTakeTheSavedStateAndRunTheTest() throws Exception {
        TestRunner runner = start(true);
        List<String> runs = new ArrayList<>();
        Apptimize.setOnExperimentRunListener((experiment, variant, first) -> runs.add(experiment));
        receiveSavedState(runner, value("count", 5), value("ratio", 2.5), value("color", "blue"));
        assertEquals(5, Apptimize.getInteger("count", 3));
        assertEquals(2.5, Apptimize.getDouble("ratio", 0.5), 0);
        assertEquals("blue", Apptimize.getString("color", "red"));
        ShadowLooper.idleMainLooper();
        assertEquals(String.valueOf(EXPERIMENT), runs.get(0));
    }

    @Test
    public void anApptimizeVarTakesTheValueItExpects() throws Exception {
        TestRunner runner = start(true);
        receiveSavedState(runner, value("color", "blue"), value("shade", "dark"));
        assertEquals("blue", ApptimizeVar.createString("color", "red").value());
        assertEquals("dark", ApptimizeVar.createExpected("shade", "light", "dark").value());
        assertFalse(mismatchReported());
        assertEquals("light", ApptimizeVar.createExpected("shade", "light", "pale").value());
        assertTrue(mismatchReported());
    }

    @Test
    public void aVariableAskedWithTheWrongTypeGivesItsDefaultAndReportsMismatch() throws Exception {
        TestRunner runner = start(true);
        receiveSavedState(runner, value("count", "five"));
        assertFalse(mismatchReported());
        assertEquals(3, Apptimize.getInteger("count", 3));
        assertTrue(mismatchReported());
        assertEquals("five", Apptimize.getString("count", "none"));
    }

    @Test
    public void runTestRunsTheChosenVariantAndHandsBackItsException() throws Exception {
        TestRunner runner = start(true);
        saveState(runner, new NamedTestValue("banner", "wide", false, null, null));
        Banner banner = new Banner();
        RuntimeException thrown = Apptimize.runTest("banner", banner);
        assertEquals("wide", thrown.getMessage());
        assertEquals(Arrays.asList("wide"), banner.ran);
    }

    @Test
    public void aCodeBlockWhoseVariantMethodIsMissingRunsBaseline() throws Exception {
        TestRunner runner = start(true);
        // a code block's type and method name share the hidden key "": it arrives with the method "", which no class has
        StoredValue chosen = new NamedTestValue("banner", "wide", false, null, null);
        receiveSavedState(runner, chosen);
        assertTrue(runner.getDataStore().getVariable(chosen.format()) instanceof NamedTestValue);
        Banner banner = new Banner();
        assertNull(Apptimize.runTest("banner", banner));
        assertEquals(Arrays.asList("baseline"), banner.ran);
    }
}
