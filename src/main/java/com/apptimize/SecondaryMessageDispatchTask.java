/*
 * Routes a Message to the owner of the secondary handler by its what code. Codes 1 to 6 map to
 * queued, track, recorded, session reset, session throwaway and drop-pending handling, and any
 * other code goes to the handler's default.
 */
package com.apptimize;

import android.os.Message;

class SecondaryMessageDispatchTask extends BaseTask {
    final SecondaryMessageHandler handler;

    final Message msg;

    SecondaryMessageDispatchTask(SecondaryMessageHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        // With mode 0 only the matching case runs. Otherwise execution falls through to every
        // later case, so what 4 also throws the session away, drops pending work and runs
        // handleDefault.
        int mode = SettingsSnapshot.mode;
        // cases fall through to the next one when mode is non-zero
        switch (msg.what) {
            case 1:
                handler.owner.handleQueued(msg);
                if (mode == 0) {
                    return;
                }
            case 2:
                handler.owner.track(msg);
                if (mode == 0) {
                    return;
                }
            case 3:
                handler.owner.handleRecorded(msg);
                if (mode == 0) {
                    return;
                }
            case 4:
                handler.owner.resetSession(msg);
                if (mode == 0) {
                    return;
                }
            case 5:
                handler.owner.throwawaySession(msg);
                if (mode == 0) {
                    return;
                }
            case 6:
                handler.owner.dropPending();
                if (mode == 0) {
                    return;
                }
            // Also reached by codes outside 1 to 6, in every mode.
            default:
                handler.handleDefault(msg);
        }
    }
}
