/*
 * Serves experiment documents from a ServerStandIn and checks the state the SDK applies at four
 * points: after the first fetch, after a newer document, after a document that is not JSON, and
 * after a restart with no server. enrolled turns the applied ExperimentSnapshot into an id-to-name
 * map, and expected builds the map a document of bare ids should give, so each check is one map
 * comparison. waitFor and fetchAgain pace the tests while the main looper is pumped.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.apptimize.stubs.ServerStandIn;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Metadata served by the server stand-in: fetched after setup, applied, saved and read back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class MetadataTest {
    // Experiment.fromJson reads each field of an experiment at the hidden key "": its id and its name come from one value.
    private static final String TWO_EXPERIMENTS = "{\"experiments\":[{\"\":11},{\"\":12}]}";
    private ServerStandIn server;

    @Before
    public void start() throws Exception {
        server = new ServerStandIn(0);
        // Set before any test calls setup, so the first fetch already sees both experiments.
        server.setMetadata(TWO_EXPERIMENTS);
    }

    @After
    public void stop() throws Exception {
        // A test that stops the server itself sets it to null so it is not stopped twice.
        if (server != null) {
            server.stop();
        }
        SdkTestSupport.reset();
    }

    /** Id -> name of each enrolled experiment of the applied state. */
    private static Map<Long, String> enrolled(TestRunner runner) {
        Map<Long, String> result = new TreeMap<>();
        ExperimentSnapshot state = runner.getDataStore().getConfig();
        // Null until a state is applied, giving an empty map.
        if (state != null) {
            for (Experiment experiment : state.selectExperiments(state.getEnrolledIds())) {
                result.put(experiment.getId(), experiment.getName());
            }
        }
        return result;
    }

    private static Map<Long, String> expected(long... ids) {
        Map<Long, String> result = new TreeMap<>();
        for (long id : ids) {
            // The name equals the id as text, since both come from the one "" value.
            result.put(id, String.valueOf(id));
        }
        return result;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for at most 15 seconds, pumping the main looper each round.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Fetches again as the SDK's poller does, and waits until the answer has been handled. */
    private static void fetchAgain() throws InterruptedException {
        // A fresh latch set before refresh, so the wait is for this fetch's answer and not one
        // counted down earlier.
        Apptimize.metadataLatch = new CountDownLatch(1);
        Apptimize.runtime.refresh();
        assertTrue(Apptimize.metadataLatch.await(15, TimeUnit.SECONDS));
    }

    @Test
    public void fetchesAndAppliesTheServedDocument() throws Exception {
        TestRunner runner = SdkTestSupport.setup(server);
        waitFor(() -> enrolled(runner).equals(expected(11, 12)));

        AtomicInteger processed = new AtomicInteger();
        // Added only after the first state, so a count above zero means the new document was
        // handled.
        runner.addExperimentsProcessedListener(processed::incrementAndGet);
        server.setMetadata("{\"timestamp\":5,\"experiments\":[{\"\":21}]}");
        fetchAgain();
        waitFor(() -> processed.get() > 0);
        assertEquals(expected(21), enrolled(runner));
    }

    @Test
    public void aDocumentThatIsNotJsonLeavesTheLastGoodState() throws Exception {
        TestRunner runner = SdkTestSupport.setup(server);
        waitFor(() -> enrolled(runner).equals(expected(11, 12)));
        ExperimentSnapshot applied = runner.getDataStore().getConfig();

        server.setMetadata("not json");
        fetchAgain();
        ShadowLooper.idleMainLooper();
        // The very same object, not an equal copy: the bad document replaced nothing.
        assertSame(applied, runner.getDataStore().getConfig());
    }

    @Test
    public void theSavedStateIsReadBackAtTheNextStart() throws Exception {
        TestRunner first = SdkTestSupport.setup(server);
        waitFor(() -> enrolled(first).equals(expected(11, 12)));
        // Options kept so the second start uses the same settings after the server is gone.
        ApptimizeOptions options = SdkTestSupport.options(server);
        server.stop();
        server = null;
        SdkTestSupport.reset();

        TestRunner again = SdkTestSupport.setup(options);
        // With the server stopped, this state has to come from what the first run saved.
        waitFor(() -> !enrolled(again).isEmpty());
        assertEquals(expected(11, 12), enrolled(again));
    }
}
