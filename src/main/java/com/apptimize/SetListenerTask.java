/*
 * Registers the owner's experiment-run listener with the client manager when one exists and also
 * stores it in a shared pending field, unless the runtime rejects the call at verbose level.
 */
package com.apptimize;

class SetListenerTask extends BaseTask {
    // XOR-decoded once at class load
    private static final String strings = decode("");
    final ListenerUpdateTask owner;

    SetListenerTask(ListenerUpdateTask task) {
        this.owner = task;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ mask(i));
        }
        return new String(chars).intern();
    }

    private static int mask(int index) {
        switch (index % 5) {
            case 0:
                return 35;
            case 1:
                return 5;
            case 2:
                return 119;
            case 3:
                return 124;
            default:
                return 91;
        }
    }

    @Override
    public void run() {
        if (Apptimize.runtime == null || !Apptimize.runtime.isCallRejected(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, strings)) {
            if (Apptimize.manager != null) {
                Apptimize.manager.addExperimentRunListener(this.owner.listener);
            }
            // Set whether or not the manager was present, so the shared field holds the latest
            // listener that passed the check.
            Apptimize.pendingListener = this.owner.listener;
        }
    }
}
