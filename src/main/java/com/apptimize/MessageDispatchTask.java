/*
 * Routes an incoming Android Message to the service client by its what code. Code 1 verifies an
 * event and 2 dispatches a version. Code 4 registers, 3 calls the enable or disable listener, 5
 * marks shutdown and disables the SDK, and any other code goes to the handler's default.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends BaseTask {
    final IncomingHandler handler;

    final Message msg;

    MessageDispatchTask(final IncomingHandler handler, final Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        // With mode 0 each case returns after its own action. With any other value control falls
        // through every later case and ends in handleDefault, so what 2 also registers, notifies,
        // shuts down and runs the default.
        int mode = SettingsSnapshot.mode;
        // cases fall through to the next one when mode is non-zero
        switch (msg.what) {
            case 1:
                handler.client.verifyEvent(msg);
                if (mode == 0) {
                    return;
                }
            case 2:
                ServiceClient.dispatchVersion(handler.client, msg);
                if (mode == 0) {
                    return;
                }
            case 4:
                handler.client.register();
                if (mode == 0) {
                    return;
                }
            case 3:
                // A missing listener ends the dispatch in every mode, so later cases are skipped.
                if (handler.client.listener == null) {
                    return;
                }
                // A non-zero arg1 selects onEnabled. For example, arg1 1 with mode 0 calls
                // onEnabled and returns, while arg1 0 calls onDisabled.
                if (msg.arg1 != 0) {
                    handler.client.listener.onEnabled();
                    if (mode == 0) {
                        return;
                    }
                }
                handler.client.listener.onDisabled();
                if (mode == 0) {
                    return;
                }
            case 5:
                // Set before Apptimize.disable() runs, so code reached during disabling already
                // sees the shutdown flag.
                handler.client.shutdownSent = true;
                Apptimize.disable();
                if (mode == 0) {
                    return;
                }
            default:
                handler.handleDefault(msg);
        }
    }
}
