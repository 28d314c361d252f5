/*
 * Runs the SDK under Robolectric with a ServerStandIn and a DashboardStandIn, while an activity
 * shows a text view and a button. Setup declares two variables, configures the SDK with the
 * dashboard URL, starts the activity, waits for the dashboard connection and records about 3
 * seconds of messages. The tests check the variables list, the signed bearer token, the hierarchy
 * and screenshot, tolerance of non-JSON messages, and reconnection. Messages are gathered by
 * pumping the main looper and draining the received queue. Teardown stops the SDK callbacks and
 * both servers, then resets the SDK for the next test.
 */
package com.apptimize;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.apptimize.stubs.DashboardStandIn;
import com.apptimize.stubs.ServerStandIn;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The dashboard link: ChangeListener/ServiceBase against the dashboard stand-in, with an activity on screen. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /** A message whose type is the given code's (empty) first type: the flush branch, then delegate.onReady(). */
    private static final String MESSAGE = "{\"\":\"\"}";

    /**
     * The activity is public and static so Robolectric can instantiate it; its two children give
     * the hierarchy and the screenshot something to capture.
     */
    public static class ScreenActivity extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout root = new LinearLayout(this);
            TextView text = new TextView(this);
            text.setText("hello");
            root.addView(text);
            root.addView(new Button(this));
            setContentView(root);
        }
    }

    private ServerStandIn server;
    private DashboardStandIn dashboard;
    private Activity activity;
    private List<String> first;

    @Before
    public void start() throws Exception {
        server = new ServerStandIn(0);
        dashboard = new DashboardStandIn(0).begin();
        // These two variables are declared before the SDK is set up. The listing test declares a
        // third one after connecting and expects all three.
        ApptimizeVar.createString("dash.a", "a");
        ApptimizeVar.createString("dash.b", "b");
        SdkTestSupport.setup(SdkTestSupport.options(server).setDashboardUrl(dashboard.url()));
        activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        // Setup fails if the dashboard sees no connection within 5000 ms; a null result means no
        // connection arrived.
        assertNotNull(dashboard.awaitConnection(5000));
        // These early messages, including the first hierarchy and screenshot, are what
        // sendsHierarchyAndScreenshot checks.
        first = collect();
    }

    @After
    public void stop() throws Exception {
        // Order: stop the SDK callbacks, then the server, then the dashboard (waiting up to 1000
        // ms), and finally reset the SDK state.
        Apptimize.manager.getCallbacks().stop();
        server.stop();
        dashboard.stop(1000);
        SdkTestSupport.reset();
    }

    /** Runs the main looper (and its delayed posts) for ~3 s and returns what the stand-in received meanwhile. */
    private List<String> collect() throws InterruptedException {
        List<String> messages = new ArrayList<>();
        // 30 rounds, each idling 100 ms of looper time and sleeping 50 ms of real time so that
        // messages from other threads can arrive before the queue is drained.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            dashboard.received.drainTo(messages);
            Thread.sleep(50);
        }
        return messages;
    }

    private static JSONObject screenshot(List<String> messages) throws Exception {
        for (String message : messages) {
            // Message bodies sit under the "" key, and the first body that carries IMAGE is taken
            // as the screenshot.
            JSONObject body = new JSONObject(message).optJSONObject("");
            if (body != null && body.has(Listener.IMAGE)) {
                return body;
            }
        }
        return null;
    }

    /** The names and types of the last variables list received ({"": [{name, type, default}, ...]}), else "". */
    private static String variables(List<String> messages) throws Exception {
        String last = "";
        for (String message : messages) {
            JSONArray list = new JSONObject(message).optJSONArray("");
            // A variables list is recognised by its first element having "name". Each entry is
            // written as "name:type ", for example "dash.a:java.lang.String ", and each later list
            // replaces the earlier result.
            if (list != null && list.optJSONObject(0) != null && list.getJSONObject(0).has("name")) {
                StringBuilder names = new StringBuilder();
                for (int i = 0; i < list.length(); i++) {
                    names.append(list.getJSONObject(i).get("name")).append(':').append(list.getJSONObject(i).get("type")).append(' ');
                }
                last = names.toString();
            }
        }
        return last;
    }

    @Test
    public void listsTheDeclaredVariablesWhenReadyAndWhenOneIsDeclared() throws Exception {
        // Declaring dash.c after the connection must produce a list that includes it. After
        // MESSAGE, the list that onReady resends must match it exactly.
        ApptimizeVar.createString("dash.c", "c");
        String all = variables(collect());
        dashboard.send(MESSAGE);
        assertEquals(all, variables(collect()));
        for (String name : new String[] {"dash.a", "dash.b", "dash.c"}) {
            assertTrue(all, all.contains(name + ":java.lang.String "));
        }
    }

    @Test
    public void connectsWithSignedTokenAndDispatchesMessage() throws Exception {
        // The Authorization header holds "Bearer header.payload.signature". The signature is
        // recomputed as HMAC-SHA256 over "header.payload" with the app key, then base64url-encoded
        // without padding.
        String[] jwt = dashboard.authorizations.get(0).substring("Bearer ".length()).split("\\.");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SdkTestSupport.APP_KEY.getBytes(UTF_8), "HmacSHA256"));
        assertEquals(java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(mac.doFinal((jwt[0] + '.' + jwt[1]).getBytes(UTF_8))), jwt[2]);
        // The decoded payload's iss claim must be the app key.
        assertEquals(SdkTestSupport.APP_KEY, new JSONObject(new String(java.util.Base64.getUrlDecoder().decode(jwt[1]), UTF_8)).get("iss"));

        dashboard.send(MESSAGE);
        // handleMessage: dataStore.flush() returned, then the delegate's onReady sent the screen again
        assertNotNull(screenshot(collect()));
    }

    @Test
    public void sendsHierarchyAndScreenshot() throws Exception {
        // The nodes' keys are all "": only the last value put (the root view's property list) is left of each node
        assertEquals(1, Apptimize.viewTracker.tracker.describeActivity(activity).length());
        // The first message is the hierarchy, not the screenshot, so it has no IMAGE.
        assertFalse(new JSONObject(first.get(0)).getJSONObject("").has(Listener.IMAGE));
        JSONObject shot = screenshot(first);
        View root = activity.getWindow().getDecorView().getRootView();
        // The scale makes the longer side 700 px: an 800×480 root gives 0.875, and the image is
        // then 700×420.
        double scale = 700.0 / Math.max(root.getWidth(), root.getHeight());
        assertEquals(scale, shot.getDouble(Listener.SCALE), 1e-9);
        byte[] jpeg = java.util.Base64.getDecoder().decode(shot.getString(Listener.IMAGE));
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The expected sizes round to the nearest pixel with +0.5: 480 × 0.875 = 420.0 stays 420.
        assertEquals((int) (root.getWidth() * scale + 0.5), image.getWidth());
        assertEquals((int) (root.getHeight() * scale + 0.5), image.getHeight());
    }

    @Test
    public void nonJsonMessageIsLoggedAndLinkStaysUp() throws Exception {
        // After the malformed message, a valid one must still produce a screenshot, which shows
        // that the link kept working.
        dashboard.send("not json");
        dashboard.send(MESSAGE);
        assertNotNull(screenshot(collect()));
        // A null result from awaitConnection(0) means the link did not reconnect, so the bad
        // message did not drop the connection.
        assertNull(dashboard.awaitConnection(0));
        // The raw text is logged under ServiceBase.TAG, at the end of the log message.
        assertTrue(ShadowLog.getLogsForTag(ServiceBase.TAG).stream().anyMatch(l -> l.msg.endsWith("not json")));
    }

    @Test
    public void reconnectsAfterStandInRestarts() throws Exception {
        // The new instance reuses the same port so the SDK's configured URL reaches it; the SDK
        // gets up to 15 seconds to reconnect before a message is sent.
        int port = dashboard.getPort();
        dashboard.stop(1000);
        dashboard = new DashboardStandIn(port).begin();
        assertNotNull(dashboard.awaitConnection(15000));
        dashboard.send(MESSAGE);
        assertNotNull(screenshot(collect()));
    }
}
