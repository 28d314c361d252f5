package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.apptimize.stubs.ServerStandIn;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Flags, variables and code blocks answered from the metadata document that the server stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class VariablesTest {
    // an eventData group's values (each named at the hidden key ""), and a schedule that turns the flag "gamma" on
    private static final String DOCUMENT = "{\"timestamp\":%d,\"experiments\":[{\"\":11}],\"eventData\":[{\"values\":["
            + "{\"\":\"color\",\"value\":\"%s\"},{\"\":\"count\",\"value\":5},{\"\":\"ratio\",\"value\":2.5},"
            + "{\"\":\"beta\",\"value\":true},{\"\":\"shade\",\"value\":\"dark\"},"
            + "{\"\":\"banner\",\"method\":\"wide\"},{\"\":\"card\",\"method\":\"tall\"}]}],\"schedule\":{\"gamma\":[]}}";
    private ServerStandIn server;

    /**
     * A code block whose baseline records its name, while wide records and throws, so runTest's
     * returned exception can be checked; it has no method tall.
     */
    public static class Banner extends ApptimizeTest {
        final List<String> ran = new ArrayList<>();

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        public void wide() {
            ran.add("wide");
            // The thrown exception is returned by runTest rather than propagated, as
            // runTestRunsTheServedVariantElseBaseline asserts.
            throw new IllegalStateException("wide");
        }
    }

    @After
    public void stop() throws Exception {
        server.stop();
        SdkTestSupport.reset();
    }

    private void start(boolean metadata) throws Exception {
        SdkTestSupport.freshAppData();
        server = new ServerStandIn(0);
        if (metadata) {
            server.setMetadata(String.format(DOCUMENT, 1, "blue"));
        }
        TestRunner runner = SdkTestSupport.setup(server);
        // With no metadata the check short-circuits to true, since no config would load to wait
        // for.
        assertTrue(!metadata || SdkTestSupport.waitFor(() -> runner.getDataStore().getConfig() != null, 15000));
    }

    private static boolean mismatchReported() {
        // True once any error report of type MISMATCH has been recorded since setup.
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
        // With nothing served runTest runs baseline and returns null, as nothing was thrown.
        assertNull(Apptimize.runTest("banner", banner));
        assertEquals(Arrays.asList("baseline"), banner.ran);
    }

    @Test
    public void servedFlagsAndVariablesReachTheAppAndANewDocumentIsSeen() throws Exception {
        start(true);
        assertTrue(Apptimize.isFeatureFlagOn("beta"));
        // gamma has no value entry but is on through the schedule; delta appears nowhere, so it is
        // off.
        assertTrue(Apptimize.isFeatureFlagOn("gamma"));
        assertFalse(Apptimize.isFeatureFlagOn("delta"));
        assertEquals(5, Apptimize.getInteger("count", 3));
        assertEquals(2.5, Apptimize.getDouble("ratio", 0.5), 0);
        assertEquals("blue", Apptimize.getString("color", "red"));
        assertEquals("blue", Apptimize.fetchVariable(ApptimizeVar.createString("color", "red")).value());

        server.setMetadata(String.format(DOCUMENT, 2, "green"));
        // A new latch is set before refresh() so that await sees this fetch rather than the one
        // during setup.
        Apptimize.metadataLatch = new CountDownLatch(1);
        Apptimize.runtime.refresh();
        assertTrue(Apptimize.metadataLatch.await(15, TimeUnit.SECONDS));
        // The value can apply after the latch counts down, so the new color is polled for.
        assertTrue(SdkTestSupport.waitFor(() -> "green".equals(Apptimize.getString("color", "red")), 15000));
    }

    @Test
    public void anApptimizeVarTakesTheValueItExpects() throws Exception {
        start(true);
        // The served value dark equals the expected one, so it is returned and nothing is
        // reported.
        assertEquals("dark", ApptimizeVar.createExpected("shade", "light", "dark").value());
        assertFalse(mismatchReported());
        // The expected pale differs from the served dark, so the default light is returned and a
        // MISMATCH is reported.
        assertEquals("light", ApptimizeVar.createExpected("shade", "light", "pale").value());
        assertTrue(mismatchReported());
    }

    @Test
    public void aVariableAskedWithTheWrongTypeGivesItsDefaultAndReportsMismatch() throws Exception {
        start(true);
        // color is served as a string, so asking for it as an integer gives the default 3.
        assertEquals(3, Apptimize.getInteger("color", 3));
        assertTrue(mismatchReported());
    }

    @Test
    public void runTestRunsTheServedVariantElseBaseline() throws Exception {
        start(true);
        Banner banner = new Banner();
        // The served variant of banner is wide, whose exception comes back as the return value.
        RuntimeException thrown = Apptimize.runTest("banner", banner);
        assertEquals("wide", thrown.getMessage());
        // the served variant of "card" names a method that Banner lacks
        assertNull(Apptimize.runTest("card", banner));
        // wide ran for banner, then baseline for card, in call order.
        assertEquals(Arrays.asList("wide", "baseline"), banner.ran);
    }
}
