/*
 * Links the dashboard channel to the visual tracker. Channel callbacks post DelegateTasks to the
 * dispatcher with a message code, and onMessage routes each code to the tracker. Screen uploads
 * are coalesced: finish posts at most one SchedulePostTask until verifyActivity clears the flag
 * and uploads the hierarchy and screenshot of the current activity. The preview state
 * (previewConfig, preview, configKey) stays here until a STATE message clears it.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The visual tracker's ChangeDelegate on the dashboard link: takes queries and previews, sends screens and image requests. */
class Listener implements ChangeDelegate {
    static final String TAG = Listener.class.getSimpleName();
    static final String IMAGE = "image";
    static final String SCALE = "scale";
    static final String SESSION = "session";
    /**
     * Message codes carried by DelegateTask and told apart in onMessage.
     */
    static final int PREVIEW = 1, QUERY = 2, STATE = 3, UPDATE = 4, COMMAND = 5;

    final ActivityViewTracker tracker;
    final ChangeListener channel;
    final DiskStore dispatcher;
    /**
     * Set from selection messages and sent with each screenshot and image request.
     */
    String sessionId;
    String configKey;
    /** The identities of the dashboard's preview, shown instead of the applied state while set. */
    volatile List<Identity> preview;
    /**
     * The PREVIEW message object itself; handleChunk merges into it in place, and null makes
     * handleChunk do nothing.
     */
    private JSONObject previewConfig;
    /** Id of the newest preview load (ConfigLoadCallback). */
    volatile int latestLoad;
    /**
     * True from the moment finish posts a task until verifyActivity runs, so many finish calls
     * post a single task.
     */
    private boolean scheduled;

    Listener(ActivityViewTracker tracker, ChangeListener channel, Object environment, DiskStore dispatcher) {
        this.tracker = tracker;
        this.channel = channel;
        this.dispatcher = dispatcher;
        // With a null channel no delegate is set, and sendMessage drops everything.
        dispatcher.addHandler(new ActivityCallback(new ListenerCallbacks(this)));
        if (channel != null) {
            channel.setDelegate(this);
        }
    }

    static void refreshActivity(Listener listener, Activity activity) {
        // Does nothing unless the channel exists and reports ready.
        if (listener.isLinked()) {
            listener.dispatcher.post(new ActivityRefreshTask(listener, activity));
        }
    }

    private boolean isLinked() {
        return channel != null && channel.isReady();
    }

    void setConfigKey(String key) {
        configKey = key;
    }

    /** A part of the previewed config changed: merged into it, and the preview loads again. */
    void handleChunk(JSONObject change) {
        Activity activity = dispatcher.getActivity();
        if (previewConfig == null || activity == null) {
            return;
        }
        try {
            // Chunk keys overwrite preview keys of the same name: a preview {a:1,b:2} with the
            // chunk {b:3} becomes {a:1,b:3}.
            for (Iterator<String> it = change.keys(); it.hasNext(); ) {
                String key = it.next();
                previewConfig.put(key, change.get(key));
            }
        } catch (JSONException e) {
            Logger.warn(TAG, e.getMessage());
            return;
        }
        // The whole merged config is applied again, not just the chunk.
        tracker.handleFetchedConfig(activity, previewConfig);
    }

    void clearPreview() {
        preview = null;
        previewConfig = null;
        configKey = null;
    }

    /** Sends the current screen to the dashboard soon (once for many changes). */
    void finish() {
        if (!isLinked() || scheduled) {
            return;
        }
        scheduled = true;
        dispatcher.post(new SchedulePostTask(this, dispatcher));
    }

    void verifyActivity(Activity expected) {
        // Cleared first, so a later finish can schedule again even when nothing is sent here.
        scheduled = false;
        // Uploads only when the given activity is non-null and is still the dispatcher's current
        // activity.
        if (expected != null && expected == dispatcher.getActivity()) {
            refreshActivity(expected);
        }
    }

    void refreshActivity(Activity activity) {
        if (tracker.isTrackingActivity(activity)) {
            // The hierarchy and the screenshot are taken now, on this thread, and the upload task
            // runs inline.
            new ViewHierarchyUploadTask(this, tracker.describeActivity(activity), activity, capture(activity)).run();
        }
    }

    private static Bitmap capture(Activity activity) {
        View root = ViewUtils.getRootView(activity);
        // A root that is not laid out yet has zero size, so no screenshot is taken and
        // captureScreenshot returns early.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Sends the screenshot of the activity (compressed JPEG, base64) that goes with the hierarchy sent before it. */
    void captureScreenshot(Activity activity, Bitmap shot, JSONArray viewHierarchy, boolean blackout) {
        if (shot == null) {
            return;
        }
        // The compressor gets the blackout flag, and the scale it reports is sent along with the
        // image.
        EncodedImage image = new BitmapCompressor().compressBitmap(shot, blackout);
        try {
            JSONObject message = new JSONObject();
            message.put(IMAGE, image.toBase64());
            message.put(SCALE, image.scale);
            message.put(SESSION, sessionId);
            sendMessage(message);
        } catch (JSONException | IOException e) {
            Logger.warn(TAG, e.getMessage());
        }
    }

    void sendMessage(JSONObject message) {
        if (channel != null) {
            channel.send(message);
        }
    }

    /** Asks the dashboard for an image that only it serves; the data comes back as a command. */
    void requestImage(URI uri) {
        try {
            sendMessage(new JSONObject().put(IMAGE, uri.toString()).put(SESSION, sessionId));
        } catch (JSONException e) {
            Logger.warn(TAG, e.getMessage());
        }
    }

    /** A dashboard message, on the main thread. */
    void onMessage(int what, JSONObject message) {
        Activity activity = dispatcher.getActivity();
        // COMMAND runs whatever the activity; PREVIEW needs a current activity and is otherwise
        // ignored, leaving previewConfig unchanged.
        if (what == COMMAND) {
            tracker.hostContext.handleDataResponse(message);
        } else if (what == PREVIEW && activity != null) {
            // Kept so that later chunks merge into it through handleChunk.
            previewConfig = message;
            tracker.handleFetchedConfig(activity, message);
        } else if (what == UPDATE) {
            tracker.handleConfigChunk(message);
        } else if (what == STATE) {
            // The preview ends before the reload, so the applied state shows again.
            clearPreview();
            tracker.reloadAll();
        } else if (what == QUERY) {
            verifyActivity(activity);
        }
    }

    @Override
    public void onReady() {
        // Variables go out first, then one screen upload is scheduled.
        channel.sendVariables();
        finish();
    }

    @Override
    public void handleCommand(JSONObject message) {
        // Channel callbacks only post, and the work runs later on the dispatcher, where onMessage
        // reads the current activity.
        dispatcher.post(new DelegateTask(this, COMMAND, message));
    }

    @Override
    public void handlePreview(JSONObject message) {
        dispatcher.post(new DelegateTask(this, PREVIEW, message));
    }

    @Override
    public void handleQuery(JSONObject message) {
        dispatcher.post(new DelegateTask(this, QUERY, message));
    }

    @Override
    public void handleSelection(JSONObject message) {
        // Not posted: the session id changes at once on the calling thread, and optString falls
        // back to the current id when the field is absent.
        sessionId = message.optString("", sessionId);
    }

    @Override
    public void applyState(JSONObject message) {
        dispatcher.post(new DelegateTask(this, STATE, message));
    }

    @Override
    public void handleUpdate(JSONObject message) {
        dispatcher.post(new DelegateTask(this, UPDATE, message));
    }
}
