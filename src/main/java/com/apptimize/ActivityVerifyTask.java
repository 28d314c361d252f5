/*
 * Asks the parent verifier's listener to verify the parent's expected activity, reading both from
 * the parent at run time.
 */
package com.apptimize;

class ActivityVerifyTask extends BaseTask {
    @Override
    public void run() {
        parent.outer.verifyActivity(parent.expectedActivity);
    }

    ActivityVerifyTask(ActivityVerifier parent) {
        this.parent = parent;
    }

    final ActivityVerifier parent;
}
