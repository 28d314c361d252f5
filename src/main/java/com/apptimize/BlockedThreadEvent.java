package com.apptimize;

/** Payload of a MAIN_THREAD_BLOCKED report: why the watchdog fired and the stacks it saw. */
class BlockedThreadEvent {
    final String reason;
    final String stack;

    BlockedThreadEvent(RefreshThread thread, String reason, String stack) {
        this.reason = reason;
        this.stack = stack;
    }

    @Override
    public String toString() {
        return reason + '\n' + stack;
    }
}
