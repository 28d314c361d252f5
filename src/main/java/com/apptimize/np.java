package com.apptimize;

import android.app.Activity;

/** Told when the app goes to the background (a()) and comes to the foreground (a(Activity)). */
interface np {
    void a();

    void a(Activity activity);
}
