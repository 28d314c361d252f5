/*
 * Passes the stored activity, bitmap and view-hierarchy array to the listener's screenshot
 * capture, always with the final flag false.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ScreenshotCaptureTask extends BaseTask {
    @Override
    public void run() {
        // The view-hierarchy upload task makes this same call with false after it sends its
        // message.
        outer.captureScreenshot(activity, shotBitmap, viewHierarchy, false);
    }

    ScreenshotCaptureTask(Listener outer, Activity activity, Bitmap shotBitmap, JSONArray viewHierarchy) {
        this.outer = outer;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    final Listener outer;
    final Activity activity;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
}
