package com.apptimize;

/** A screen refresh for the activity that was current when it was scheduled (dropped if another one is current now). */
class ActivityVerifier {
    final Listener outer;
    final android.app.Activity expectedActivity;

    ActivityVerifier(Listener outer, android.app.Activity expectedActivity) {
        this.outer = outer;
        this.expectedActivity = expectedActivity;
    }
}
