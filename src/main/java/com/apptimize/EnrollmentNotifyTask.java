/*
 * Logs a trace message and then tells an enrollment listener that it was enrolled in a test,
 * passing the test info captured at construction.
 */
package com.apptimize;

class EnrollmentNotifyTask extends BaseTask {
    @Override
    public void run() {
        Log.trace(logMessage);
        onTestEnrollmentChangedListenerCopy.onEnrolledInTest(testInfo);
    }

    /**
     * Decoded once when the class loads and then shared by every instance for the trace line.
     */
    private static final String logMessage;
    // Strings are stored XOR-masked with a five-value key.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the character index, so indexes 0 and 5 share one key and index
            // 6 uses case 1.
            switch (i % 5) {
            case 0:
                key = 97;
                break;

            case 1:
                key = 50;
                break;

            case 2:
                key = 116;
                break;

            case 3:
                key = 47;
                break;

            default:
                key = 27;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        // Interning returns the canonical pooled instance of the decoded text.
        logMessage = new String(chars).intern();
    }

    EnrollmentNotifyTask(DataStore outer, Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener,
                         ApptimizeTestInfo testInfo) {
        this.outer = outer;
        this.onTestEnrollmentChangedListenerCopy = onTestEnrollmentChangedListener;
        this.testInfo = testInfo;
    }

    final DataStore outer;
    final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy;
    final ApptimizeTestInfo testInfo;
}
