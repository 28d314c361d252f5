/*
 * Writes a trace entry and then tells the enrollment listener that the user was unenrolled from a
 * test, passing the test info and the reason.
 */
package com.apptimize;

class UnenrollmentNotifyTask extends BaseTask {
    final private static String logTag;
    static {
        char k[] = "".toCharArray();
        for (int t = 0, y = k.length; t < y; t++) {
            k[t] = (char)(k[t] ^ "\167\074\164\174\117".charAt(t % 5));
        }
        logTag = new String(k).intern();
    }


    final DataStore manager;

    /**
     * Must be non-null, because run() calls it without a check; the trace entry is still written
     * first.
     */
    final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy;

    final ApptimizeTestInfo testInfo;

    /**
     * Passed unchanged, so the listener gets the exact reason the task was created with.
     */
    final Apptimize.UnenrollmentReason reason;

    UnenrollmentNotifyTask(final DataStore m, final Apptimize.OnTestEnrollmentChangedListener callback, final ApptimizeTestInfo ti, final Apptimize.UnenrollmentReason reason) {
        this.manager = m;
        this.onTestEnrollmentChangedListenerCopy = callback;
        this.testInfo = ti;
        this.reason = reason;
    }

    @Override
    public void run() {
        Log.trace(logTag);
        // Only the unenrollment callback is called; this task never reports an enrollment.
        onTestEnrollmentChangedListenerCopy.onUnenrolledInTest(testInfo, reason);
    }
}
