package com.apptimize;

import android.app.Activity;

/** Told when the app goes to the background (onBackground) and comes to the foreground (onForeground). */
interface ForegroundListener {
    void onBackground();

    void onForeground(Activity activity);
}
