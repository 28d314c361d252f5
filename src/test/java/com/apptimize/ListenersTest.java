/*
 * Checks that enrollment, experiments-processed, experiment-run and test-run listeners are called
 * with the expected arguments, and on the main thread, as metadata from a ServerStandIn is
 * applied. Every listener writes through hear into the shared heard list, which marks calls made
 * off the main looper, so one string comparison checks both content and thread. The documents give
 * each experiment only the empty key, so its id, name and variant name all read back as one
 * number. Tests refresh the runtime and wait with SdkTestSupport.settle for the runner or the list
 * to fill.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import com.apptimize.stubs.ServerStandIn;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Listeners registered before the metadata is applied hear of it on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ListenersTest {
    /**
     * Copy-on-write so listener calls from other threads do not clash with the test's reads and
     * clear.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private ServerStandIn server;

    @Before
    public void start() throws Exception {
        SdkTestSupport.freshAppData();
        // No SDK setup here: tests differ in whether listeners are registered before or after
        // SdkTestSupport.setup.
        server = new ServerStandIn(0);
    }

    @After
    public void stop() throws Exception {
        server.stop();
        SdkTestSupport.reset();
    }


    /** Records what a listener heard, marked when it was not heard on the main thread. */
    private void hear(String what) {
        // The " OFF MAIN" suffix makes any off-thread call fail the exact-string assertions.
        heard.add(what + (Looper.getMainLooper().isCurrentThread() ? "" : " OFF MAIN"));
    }

    /** Serves two experiments (all keys "": id, name and variant name are the number) and waits until applied. */
    private void applyTwoTests(TestRunner runner) throws InterruptedException {
        server.setMetadata("{\"timestamp\":3,\"experiments\":[{\"\":11},{\"\":12}]}");
        Apptimize.runtime.refresh();
        // Waits up to 10000 ms until the runner reports both tests.
        SdkTestSupport.settle(10000, () -> runner.getTestInfos().size() == 2);
    }

    /** Hears each enrollment as "id name/variant" and each unenrollment as "out id reason". */
    private final Apptimize.OnTestEnrollmentChangedListener enrollments = new Apptimize.OnTestEnrollmentChangedListener() {
        @Override
        public void onEnrolledInTest(ApptimizeTestInfo info) {
            hear(info.getTestId() + " " + info.getTestName() + "/" + info.getEnrolledVariantName());
        }

        @Override
        public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
            hear("out " + info.getTestId() + " " + reason);
        }
    };

    private List<String> sortedHeard() {
        // Sorting a copy gives a fixed order, since the two enrollments may arrive either way;
        // "processed" sorts after the digits.
        List<String> sorted = new ArrayList<>(heard);
        Collections.sort(sorted);
        return sorted;
    }

    @Test
    public void enrollmentListenerHearsEachTestOfTheAppliedState() throws Exception {
        TestRunner runner = SdkTestSupport.setup(server);
        Apptimize.setOnTestEnrollmentChangedListener(enrollments);
        // Runs whatever the registration queued on the main looper before the metadata is applied.
        ShadowLooper.idleMainLooper();
        applyTwoTests(runner);
        SdkTestSupport.settle(10000, () -> heard.size() >= 2);
        assertEquals("[11 11/11, 12 12/12]", sortedHeard().toString());
        heard.clear();
        // Only 11 remains, so 12 is reported as stopped and 11, still enrolled, is not heard
        // again.
        server.setMetadata("{\"timestamp\":4,\"experiments\":[{\"\":11}]}");
        Apptimize.runtime.refresh();
        SdkTestSupport.settle(10000, () -> !heard.isEmpty());
        assertEquals("[out 12 EXPERIMENT_STOPPED]", heard.toString());
    }

    @Test
    public void listenersSetBeforeSetupHearTheFirstServedDocument() throws Exception {
        Apptimize.setOnTestEnrollmentChangedListener(enrollments);
        Apptimize.addOnExperimentsProcessedListener(() -> hear("processed"));
        // Served before setup, so the very first fetch returns both experiments.
        server.setMetadata("{\"timestamp\":3,\"experiments\":[{\"\":11},{\"\":12}]}");
        SdkTestSupport.setup(server);
        SdkTestSupport.settle(10000, () -> heard.size() >= 3);
        assertEquals("[11 11/11, 12 12/12, processed]", sortedHeard().toString());
    }

    @Test
    public void processedListenerIsCalledOnceAndARemovedOneIsNot() throws Exception {
        TestRunner runner = SdkTestSupport.setup(server);
        Apptimize.OnExperimentsProcessedListener removed = () -> hear("removed");
        Apptimize.addOnExperimentsProcessedListener(() -> hear("kept"));
        // Added on the runner directly, while "kept" goes through the facade.
        runner.addExperimentsProcessedListener(removed);
        CountDownLatch added = new CountDownLatch(1);
        // A no-op task whose latch tells the test that TaskScheduler has reached this point before
        // the listener is removed.
        TaskScheduler.submit(new BaseTask() {
            @Override
            public void run() {
                added.countDown();
            }
        });
        added.await(10, TimeUnit.SECONDS);
        runner.removeExperimentsProcessedListener(removed);
        applyTwoTests(runner);
        SdkTestSupport.settle(10000, () -> !heard.isEmpty());
        // Exactly one entry: "kept" once for the applied document, and nothing from the removed
        // listener.
        assertEquals("[kept]", heard.toString());
    }

    @Test
    public void experimentRunListenerSetBeforeSetupHearsEachRun() throws Exception {
        Apptimize.OnExperimentRunListener listener = (test, variant, first) -> hear(test + "/" + variant + " " + first);
        Apptimize.setOnExperimentRunListener(listener);
        // setup has not run yet, so the facade holds the listener as pendingListener until then.
        SdkTestSupport.settle(10000, () -> Apptimize.pendingListener == listener);
        TestRunner runner = SdkTestSupport.setup(server);
        applyTwoTests(runner);
        // Experiment.fromJson reads the id and the variants under the same key "": no variable can name the test,
        // so the run comes through DataStore.refreshEnrollment.
        runner.getDataStore().refreshEnrollment(11L);
        runner.getDataStore().refreshEnrollment(11L);
        SdkTestSupport.settle(10000, () -> heard.size() >= 2);
        // Compared unsorted: the first run reports true, the repeat false.
        assertEquals("[11/11 true, 11/11 false]", heard.toString());
    }

    @Test
    public void testRunListenerHearsTheRunWithItsTestInfo() throws Exception {
        TestRunner runner = SdkTestSupport.setup(server);
        runner.addTestRunListener((info, first) -> hear(info.getTestId() + " " + info.getTestName() + "/"
                + info.getEnrolledVariantName() + " " + first + " " + info.userHasParticipated()));
        applyTwoTests(runner);
        runner.getDataStore().refreshEnrollment(12L);
        SdkTestSupport.settle(10000, () -> heard.size() >= 1);
        // YES is what userHasParticipated gives after the run; true marks it as the first.
        assertEquals("[12 12/12 YES true]", heard.toString());
    }

    @Test
    public void testInfosAndHistoryListTheTestsWithTheirVariants() throws Exception {
        TestRunner runner = SdkTestSupport.setup(server);
        // Empty before any metadata is applied.
        assertEquals(Collections.emptyMap(), runner.getTestInfos());
        applyTwoTests(runner);
        Map<String, ApptimizeTestInfo> infos = runner.getTestInfos();
        // TreeSet sorts the keys so the string form is stable.
        assertEquals("[11, 12]", new TreeSet<>(infos.keySet()).toString());
        assertEquals("12", infos.get("12").getEnrolledVariantName());
        assertEquals(Long.valueOf(12), infos.get("12").getTestId());
        Map<Long, Map<String, Object>> history = Apptimize.getExperimentHistory();
        assertEquals("[11, 12]", new TreeSet<>(history.keySet()).toString());
        // The history entry of 12 holds its variant name "12" among its values.
        assertTrue(history.get(12L).containsValue("12"));
    }
}
