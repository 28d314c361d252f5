/*
 * Stores the running manager's session id in the shared reference; with no manager the reference
 * is left unchanged.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Main-thread read of the app's user id. */
final class UserIdCallback extends BaseTask {
    final AtomicReference result;

    UserIdCallback(StringLookupTask owner, AtomicReference result) {
        this.result = result;
    }

    @Override
    public void run() {
        // One read of the static keeps the null check and the call consistent.
        TestRunner runner = Apptimize.manager;
        if (runner != null) {
            result.set(runner.getSessionId());
        }
    }
}
