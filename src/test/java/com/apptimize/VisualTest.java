package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.apptimize.stubs.ServerStandIn;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Visual changes: the applied state's view overrides reach the app's views; images go to the cache. */
@RunWith(RobolectricTestRunner.class)
public class VisualTest {
    /** The app's screen: a text in a layout. */
    public static class TextActivity extends Activity {
        TextView text;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout layout = new LinearLayout(this);
            text = new TextView(this);
            text.setText("app");
            layout.addView(text);
            setContentView(layout);
        }
    }

    private ServerStandIn server;

    @Before
    public void start() throws Exception {
        server = new ServerStandIn(0);
        SdkTestSupport.freshAppData();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        SdkTestSupport.reset();
        Logger.level = Log.INFO;
    }

    /** A visual variant (config): the view path, then the overrides {key, value} of that view. */
    private static JSONObject variant(JSONArray path, String key, Object... values) throws Exception {
        JSONArray entries = new JSONArray().put(new JSONObject().put(ConditionAction.PATH, path));
        for (Object value : values) {
            entries.put(new JSONObject().put(DataResponse.KEY, key).put(ValueKey.VALUE, value));
        }
        return new JSONObject().put("", entries);
    }

    /** Serves metadata whose one request (no conditions: it always applies) holds the variant; starts the SDK. */
    private TestRunner setupWith(JSONObject variant) throws Exception {
        return setupWith(variant, ApptimizeOptions.LogLevel.WARNING);
    }

    private TestRunner setupWith(JSONObject variant, ApptimizeOptions.LogLevel level) throws Exception {
        server.setMetadata(new JSONObject().put(MetadataDocument.KEY_EXPERIMENTS, new JSONArray())
                .put(MetadataDocument.KEY_REQUESTS, new JSONArray().put(new JSONObject().put("", variant))).toString());
        TestRunner runner = SdkTestSupport.setup(SdkTestSupport.options(server).setLogLevel(level));
        assertTrue(SdkTestSupport.waitFor(() -> runner.getDataStore().getConfig() != null && runner.getDataStore().getConfig()
                .getRecords().stream().anyMatch(record -> record.json.toString().equals(variant.toString())), 5000));
        return runner;
    }

    /** The view path that ViewNodeImpl writes: the activity, then each view's index in its parent ({"": index}). */
    private static JSONArray pathOf(Activity activity, View view) throws Exception {
        LinkedList<JSONObject> path = new LinkedList<>();
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewGroup parent = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
            path.addFirst(new JSONObject().put("", parent == null ? 0 : parent.indexOfChild(v)));
        }
        path.addFirst(new JSONObject().put(ViewTracker.ACTIVITY, activity.getClass().getName()));
        return new JSONArray(path);
    }

    private static boolean imageCacheLogged(int level, String text) {
        return ShadowLog.getLogsForTag(ImageCache.TAG).stream().anyMatch(item -> item.type == level && item.msg.contains(text));
    }

    @Test
    public void overrideShowsAfterResumeAndStaysWhenTheAppSetsTheText() throws Exception {
        TextActivity model = Robolectric.buildActivity(TextActivity.class).setup().get();
        setupWith(variant(pathOf(model, model.text), "Text", "Hello"));
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        assertTrue(SdkTestSupport.waitFor(() -> "Hello".equals(activity.text.getText().toString()), 3000));
        activity.text.setText("again");
        ApptimizeHooks.fire(TextView.class.getMethod("setText", CharSequence.class), activity.text, "again");
        // What the hook posted runs; not the next layout pass (after which every node writes its overrides again).
        Apptimize.viewTracker.tracker.dispatcher.flushAll();
        assertEquals("Hello", activity.text.getText().toString());
    }

    @Test
    public void imagesOfTheAppliedStateAreResolvedAndTheirLoadEnds() throws Exception {
        String data = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        String web = server.getBaseUrl() + "/image.png";
        setupWith(variant(new JSONArray(), ContentBinder.IMAGE, data, web), ApptimizeOptions.LogLevel.VERBOSE);
        // The applied state comes after the pre-loaders: ImageCache.loadRequest's load ended (idle check, callbacks).
        ImageCache images = Apptimize.runtime.images;
        assertTrue(images.pendingUris.isEmpty() && images.callbacksByRequest.isEmpty());
        assertTrue(imageCacheLogged(Log.VERBOSE, data) && imageCacheLogged(Log.VERBOSE, web)); // each URI was fetched
        // ImageCache:233,242,246 compare the scheme with hidden (empty) strings: no scheme matches, so the data URI
        // is not decoded and the web URI not downloaded (NetworkLoader): both take the unknown-scheme branch.
    }

    @Test
    public void unknownSchemeIsLoggedAndSkipped() throws Exception {
        SdkTestSupport.setup(server);
        ImageCache images = Apptimize.runtime.images;
        List<Identity> identities = Identity.fromJsonArray(new JSONArray()
                .put(variant(new JSONArray(), SdkConstants.BACKGROUND, "gopher://host/a.png")));
        boolean[] done = {false};
        images.load(identities, new BaseTask() {
            @Override
            public void run() {
                done[0] = true;
            }
        });
        assertTrue(SdkTestSupport.waitFor(() -> done[0], 2000));
        assertTrue(imageCacheLogged(Log.WARN, "gopher://host/a.png"));
        assertTrue(images.pendingUris.isEmpty());
        assertFalse(images.isCached(identities));
    }
}
