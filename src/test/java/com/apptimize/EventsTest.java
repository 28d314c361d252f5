/*
 * Drives the SDK facade against a ServerStandIn whose metadata names the server's own /results
 * path as the upload URL. It then forces syncs and reads the uploads back to check which records
 * went up, with what values and in what order. start prepares app data, server and SDK in that
 * order, and stop shuts the server before resetting the SDK. Every test goes through uploaded,
 * which polls the upload list, takes element 4 of each /results body as the records and filters
 * them by type; seq then gives each record's place in the order.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.apptimize.stubs.ServerStandIn;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Events and metrics tracked through the facade are numbered, stored and uploaded to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private static final String ACTION = Constants.SERIALIZED_ACTION.name();
    private ServerStandIn server;

    @Before
    public void start() throws Exception {
        SdkTestSupport.freshAppData();
        // Port 0 here; the offline test later reads the port back from getBaseUrl so it can start
        // a new server on the same one.
        server = new ServerStandIn(0);
        // the metadata's upload URL is where the results go
        server.setMetadata("{\"experiments\":[],\"resultUrls\":[\"" + server.getBaseUrl() + "/results\"]}");
        // Setup comes after setMetadata so the first fetch already carries the results URL.
        SdkTestSupport.setup(server);
    }

    @After
    public void stop() throws Exception {
        server.stop();
        SdkTestSupport.reset();
    }

    /** Asks for an upload now (Syncer.c) until n records of the type (null: any) arrived; gives all that arrived. */
    private List<JSONObject> uploaded(String type, int n) throws Exception {
        return uploaded(type, n, 0);
    }

    /** The same, over the uploads from the given one on. */
    private List<JSONObject> uploaded(String type, int n, int from) throws Exception {
        List<JSONObject> found = Collections.emptyList();
        // At most 60 rounds of 250 ms, about 15 seconds, before the assertion below fails; with n
        // of 0 the loop never runs and an empty list is returned.
        for (int i = 0; i < 60 && found.size() < n; i++) {
            // Runs work queued on the main looper first, so facade calls posted there have reached
            // the store before syncNow.
            ShadowLooper.idleMainLooper();
            Apptimize.manager.getDataStore().syncer.syncNow();
            Thread.sleep(250);
            // Rebuilt each round from all uploads since from, so callers may receive more than n
            // records, earlier ones included.
            found = new ArrayList<>();
            List<ServerStandIn.Upload> uploads = server.getUploads();
            // Math.min keeps subList valid when from is past the end: from 3 with 2 uploads gives
            // an empty view rather than an exception.
            for (ServerStandIn.Upload upload : uploads.subList(Math.min(from, uploads.size()), uploads.size())) {
                JSONArray events = upload.path.equals("/results") ? new JSONArray(upload.body).getJSONArray(4) : new JSONArray();
                for (int e = 0; e < events.length(); e++) {
                    if (type == null || type.equals(events.getJSONObject(e).getString("type"))) {
                        found.add(events.getJSONObject(e));
                    }
                }
            }
        }
        assertTrue(found.size() >= n);
        return found;
    }

    private static long seq(JSONObject record) throws Exception {
        return AttributeBase.getSequence(record);
    }

    @Test
    public void trackedEventGoesUpAfterTheMetadataRecord() throws Exception {
        // The EXPERIMENTS record written at setup gives the baseline sequence number that the
        // tracked event must exceed.
        JSONObject metadata = uploaded(Constants.EXPERIMENTS.name(), 1).get(0);
        Apptimize.track("opened");
        // SerializedAction puts name, kind and properties under the same hidden key: the properties are what is left
        JSONObject event = uploaded(ACTION, 1).get(0);
        assertEquals(0, event.getJSONObject("").length());
        assertTrue(seq(event) > seq(metadata));
    }

    @Test
    public void valuesGoUpInOrder() throws Exception {
        Apptimize.track("spent", 1.5);
        Apptimize.track("spent", 2.5);
        List<JSONObject> events = uploaded(ACTION, 2);
        assertEquals(1.5, events.get(0).getJSONObject("").getDouble(""), 0);
        assertEquals(2.5, events.get(1).getJSONObject("").getDouble(""), 0);
        // Consecutive numbers, for example 7 then 8, show nothing was recorded between the two
        // calls.
        assertEquals(seq(events.get(0)) + 1, seq(events.get(1)));
    }

    @Test
    public void eventPropertiesGoUp() throws Exception {
        Apptimize.manager.recordEvent("bought", ActionKey.a, Collections.<String, Object>singletonMap("color", "red"));
        assertEquals("red", uploaded(ACTION, 1).get(0).getJSONObject("").getString("color"));
    }

    @Test
    public void metricsGoUpInOrder() throws Exception {
        Apptimize.setMetric("level", 3);
        // Drains the main looper so anything setMetric queued there is processed before
        // submitMetric runs, which the ordering check relies on.
        ShadowLooper.idleMainLooper();
        Apptimize.submitMetric("score", 4);
        List<JSONObject> events = uploaded(ACTION, 2);
        assertEquals(3.0, events.get(0).getJSONObject("").getDouble(""), 0);
        assertEquals(4.0, events.get(1).getJSONObject("").getDouble(""), 0);
        assertTrue(seq(events.get(0)) < seq(events.get(1)));
    }

    @Test
    public void moreEventsThanTheCapGiveOneCapRecord() throws Exception {
        uploaded(null, 1); // what setup recorded goes up first
        int from = server.getUploads().size();
        // 1010 calls, more records than the assertion below lets through.
        for (int i = 0; i < 1010; i++) {
            Apptimize.manager.setCustomerKey("tap");
        }
        assertTrue(Apptimize.manager.getDataStore().eventStore.hasPendingEvents()); // on the event thread: after every tap
        JSONObject cap = uploaded(Constants.INTEGER_TYPE.name(), 1, from).get(0);
        List<JSONObject> events = uploaded(ACTION, 1, from);
        assertTrue(events.size() < 1000);
        // the cap record counts the records waiting before it; the events after it were dropped
        int waiting = 0;
        for (JSONObject record : uploaded(null, 1, from)) {
            waiting += seq(record) < seq(cap) ? 1 : 0;
        }
        // For example, 998 records numbered ahead of the cap require the cap's value to be 998.
        assertEquals(cap.getInt(""), waiting);
        assertEquals(seq(events.get(events.size() - 1)) + 1, seq(cap));
    }

    @Test
    public void eventsAreKeptWhileTheServerIsDownAndGoUpOnceItIsBack() throws Exception {
        int port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:", ""));
        server.stop();
        Apptimize.track("offline", 9);
        ShadowLooper.idleMainLooper();
        // A sync attempted while nothing listens on the port; the sleep gives it time to fail
        // before the server returns.
        Apptimize.manager.getDataStore().syncer.syncNow();
        Thread.sleep(1500);
        // Same port, so the results URL from the stored metadata reaches the new server.
        server = new ServerStandIn(port);
        JSONObject event = uploaded(ACTION, 1).get(0);
        assertEquals(9.0, event.getJSONObject("").getDouble(""), 0);
        // the next upload records the batch that went up: its first and last sequence numbers
        JSONObject batch = null;
        for (int i = 0; batch == null && i < 10; i++) {
            for (JSONObject record : uploaded(Constants.SYSTEM.name(), 1)) {
                // Keeps the SYSTEM record whose last number is the event's, leaving batch null
                // when none matches.
                batch = record.getLong("last") == seq(event) ? record : batch;
            }
        }
        assertTrue(batch.getLong("first") <= seq(event));
        // Still only one ACTION record: the retry did not upload the event twice.
        assertEquals(1, uploaded(ACTION, 1).size());
    }
}
