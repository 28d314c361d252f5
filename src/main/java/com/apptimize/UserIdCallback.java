package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Main-thread read of the app's user id (StringLookupTask's callback; the repo's StringLookupCallback is another class). */
final class UserIdCallback extends BaseTask {
    final StringLookupTask owner;
    final AtomicReference result;

    UserIdCallback(StringLookupTask owner, AtomicReference result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        TestRunner runner = Apptimize.manager;
        if (runner != null) {
            result.set(runner.getSessionId());
        }
    }
}
