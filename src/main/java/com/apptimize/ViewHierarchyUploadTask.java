/*
 * Builds a JSON message holding the view hierarchy and the listener's session id, sends it through
 * the listener, and then starts a screenshot capture with the same activity, bitmap and hierarchy.
 * A JSON failure only logs a warning, and the capture still runs.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ViewHierarchyUploadTask extends BaseTask {
    @Override
    public void run() {
        try {
            JSONObject bo = new JSONObject();
            // Keys and the fixed value come from the decoded table: entries 4, 1 and 3 are keys,
            // entry 0 is a value, and entry 2 is the warning text.
            bo.put(messages[4], messages[0]);
            bo.put(messages[1], viewHierarchy);
            bo.put(messages[3], outer.sessionId);
            outer.sendMessage(bo);
        } catch (JSONException e) {
            Logger.warn(Listener.TAG, messages[2]);
        }
        // This call sits outside the try, so the capture runs whether or not building the message
        // threw a JSONException.
        outer.captureScreenshot(activity, shotBitmap, viewHierarchy, false);
    }

    ViewHierarchyUploadTask(Listener outer, JSONArray viewHierarchy, Activity activity,
                            Bitmap shotBitmap) {
        this.outer = outer;
        this.viewHierarchy = viewHierarchy;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
    }

    final Listener outer;
    final JSONArray viewHierarchy;
    final Activity activity;
    final Bitmap shotBitmap;
    private final static String[] messages;
    // Strings are stored XOR-masked with a five-value key.
    static {
        // The five entries are decoded in order, so their positions match the indexes used in run.
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                case 0:
                    key = 18;
                    break;

                case 1:
                    key = 59;
                    break;

                case 2:
                    key = 3;
                    break;

                case 3:
                    key = 123;
                    break;

                default:
                    key = 24;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        messages = decoded;
    }
}
