package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import com.apptimize.stubs.ServerStandIn;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user id and the user attributes, through Apptimize.manager. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * Collects listener events as strings; CopyOnWriteArrayList lets listeners add from other
     * threads while the test reads and sorts it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private ServerStandIn server;

    @Before
    public void start() throws Exception {
        // Fresh app data comes before any setup, so stored ids and attributes from earlier tests
        // are not read back.
        SdkTestSupport.freshAppData();
        server = new ServerStandIn(0);
    }

    @After
    public void stop() throws Exception {
        server.stop();
        SdkTestSupport.reset();
    }


    /** Setup, then the document is served and fetched; returns once both tests are enrolled. */
    private TestRunner setupWithTests() throws Exception {
        TestRunner runner = SdkTestSupport.setup(server);
        // Registered before the document is served, so the first processing pass is heard.
        runner.addExperimentsProcessedListener(() -> heard.add("processed"));
        // Two experiments: every key of Experiment.fromJson is "", so id, name and variant name are all the number.
        server.setMetadata("{\"timestamp\":3,\"resultUrls\":[\"" + server.getBaseUrl() + "/results\"],"
                + "\"experiments\":[{\"\":11},{\"\":12}]}");
        // The setup already fetched, so refresh() fetches again to pick up the document just set.
        Apptimize.runtime.refresh();
        SdkTestSupport.settle(10000, () -> heard.contains("processed"));
        // Cleared so each test counts only the events its own actions cause.
        heard.clear();
        return runner;
    }

    /**
     * reset() forgets the SDK but leaves Storage's directory, so the new runner starts on the same
     * app data.
     */
    private TestRunner setupAgain() throws Exception {
        SdkTestSupport.reset();
        return SdkTestSupport.setup(server);
    }

    @Test
    public void userIdIsReadBackAlsoAfterANewSetup() throws Exception {
        TestRunner runner = SdkTestSupport.setup(server);
        // Before any setUserId on fresh data the session id is null.
        assertNull(runner.getSessionId());
        runner.setUserId("user-1");
        assertEquals("user-1", runner.getSessionId());
        assertEquals("user-1", Apptimize.getUserId());
        assertEquals("user-1", setupAgain().getSessionId());
    }

    @Test
    public void emptyUserIdIsAnIdOfItsOwnAndNullClearsIt() throws Exception {
        TestRunner runner = SdkTestSupport.setup(server);
        // The empty string is kept as an id of its own: it is stored and read back after a new
        // setup, unlike null.
        runner.setUserId("");
        assertEquals("", runner.getSessionId());
        runner = setupAgain();
        assertEquals("", runner.getSessionId());
        // Setting null clears the stored id, so the next setup also reads null.
        runner.setUserId(null);
        assertNull(runner.getSessionId());
        assertNull(setupAgain().getSessionId());
    }

    @Test
    public void changingTheUserIdUnenrollsWithTheUserIdChangedReasonAndGoesUpWithTheEvents() throws Exception {
        TestRunner runner = setupWithTests();
        // Every listener string ends with whether it ran on the main looper's thread, so the
        // expected list checks that callbacks are delivered on main.
        final Thread main = Looper.getMainLooper().getThread();
        runner.addTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                heard.add("in " + info.getTestId() + " " + info.getUserId() + (Thread.currentThread() == main));
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                heard.add("out " + info.getTestId() + " " + reason + (Thread.currentThread() == main));
            }
        });
        runner.setUserId("user-2");
        // Five events are expected: two unenrollments, two enrollments under user-2 and one
        // processed pass; sorting removes any dependence on delivery order.
        SdkTestSupport.settle(10000, () -> heard.size() >= 5);
        List<String> sorted = new ArrayList<>(heard);
        Collections.sort(sorted);
        assertEquals("[in 11 user-2true, in 12 user-2true, out 11 CUSTOMER_USER_ID_CHANGEDtrue, "
                + "out 12 CUSTOMER_USER_ID_CHANGEDtrue, processed]", sorted.toString());
        heard.clear();
        // Setting the same id again changes nothing, so no listener may fire within the second.
        runner.setUserId("user-2");
        SdkTestSupport.settle(1000, () -> false);
        assertTrue(heard.isEmpty());
        runner.recordEvent("after", ActionKey.m, new HashMap<String, Object>());
        // Forces the pending event out, so the results upload does not wait for a later scheduled
        // send.
        runner.getDataStore().uploadPending();
        SdkTestSupport.settle(10000, () -> sent().contains("user-2"));
        // (?s) lets .* span lines, while [^\n]* keeps user-2 on the same line as the /results
        // path, i.e. in that upload's body.
        assertTrue(sent().matches("(?s).*/results [^\n]*user-2.*"));
    }

    /** What the stand-in received, one upload a line: path, body. */
    private String sent() {
        // One line per upload, "path body", so a regex can tie a body to its path.
        StringBuilder bodies = new StringBuilder();
        for (ServerStandIn.Upload upload : server.getUploads()) {
            bodies.append(upload.path).append(' ').append(upload.body).append('\n');
        }
        return bodies.toString();
    }

    @Test
    public void attributesAreReadByScopeAndTheirChangeReRunsTargeting() throws Exception {
        TestRunner runner = setupWithTests();
        // Kept to compare by reference once the attribute changes have re-run targeting.
        ExperimentSnapshot before = runner.getDataStore().getConfig();
        runner.setAttribute(AttributeScope.a, "plan", "gold");
        Map<String, Object> more = new HashMap<>();
        more.put("age", 42);
        runner.setAttributes(AttributeScope.a, more);
        // setAttribute and setAttributes each trigger one processing pass, so two processed events
        // are awaited.
        SdkTestSupport.settle(10000, () -> heard.size() >= 2);
        // The expected map merges both calls' attributes, age 42 and plan gold.
        more.put("plan", "gold");
        assertEquals(more, runner.getAttributes(AttributeScope.a));
        // Scope g was never written, so its map is empty.
        assertTrue(runner.getAttributes(AttributeScope.g).isEmpty());
        assertEquals("[processed, processed]", heard.toString());
        // Re-running targeting replaced the config snapshot with a new object.
        assertTrue(before != runner.getDataStore().getConfig());
        heard.clear();
        // Writing the same values again is no change, so no processing pass follows.
        runner.setAttributes(AttributeScope.a, more);
        SdkTestSupport.settle(1000, () -> false);
        assertTrue(heard.isEmpty());
        // Removing the scope's attributes is one change, giving one processed event.
        runner.removeAttributes(AttributeScope.a);
        SdkTestSupport.settle(10000, () -> heard.size() >= 1);
        assertTrue(runner.getAttributes(AttributeScope.a).isEmpty());
        assertEquals("[processed]", heard.toString());
    }
}
