package com.apptimize;

import android.app.Activity;

/** Told by the visual tracker's scheduler (DiskStore) when an activity resumes. */
abstract class ActivityHandler {
    public abstract void onActivity(Activity activity);
}
