/*
 * Runs a loop that snapshots two counters each round, posts one task to the main looper's Handler,
 * schedules another through MainThread, then sleeps about intervalMs. If either counter is
 * unchanged after the wait, it builds a stack trace report, picks a reason and reports
 * MAIN_THREAD_BLOCKED through MainThreadWatchdog.agent. Within this class the counters change only
 * through the static setters, and both are volatile so the loop sees writes made on other threads.
 * The loop ends on interrupt, on a connected debugger, or after the first report while branchFlag
 * is zero.
 */
package com.apptimize;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

/**
 * Watchdog thread: posts tasks to the main thread, waits for the interval and reports
 * a stack trace when the main thread did not run them in time.
 */
class RefreshThread extends Thread {
    private final Handler handler;
    private volatile int lastSeenVersion;
    private volatile int lastSeenCounter;
    private final int intervalMs;

    final MainThreadWatchdog owner;
    private final BaseTask postedTask;
    private final BaseTask periodicTask;

    private static final String[] strings;

    static {
        // The string table is stored XOR-encoded and decoded once at class load
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        int[] key = {21, 105, 113, 42, 108};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
            }
            strings[index] = new String(chars).intern();
        }
    }

    private RefreshThread(MainThreadWatchdog owner, int intervalMs) {
        this.owner = owner;
        // With no main looper the handler stays null, and run() returns before logging anything.
        this.handler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
        this.lastSeenVersion = 0;
        this.lastSeenCounter = 0;
        this.postedTask = new HandlerPingTask(this);
        this.periodicTask = new ScheduledPingTask(this);
        this.intervalMs = intervalMs;
    }

    /**
     * The AccessTag argument is not used; this only delegates to the private constructor.
     */
    RefreshThread(MainThreadWatchdog owner, int intervalMs, AccessTag tag) {
        this(owner, intervalMs);
    }

    @Override
    public void run() {
        int branchFlag = Apptimize.branchFlag;
        if (this.handler == null) {
            return;
        }

        Logger.debug(MainThreadWatchdog.TAG, strings[11]);

        while (!this.isInterrupted()) {
            // These snapshots are taken before posting, so comparing them after the wait shows
            // whether the counters moved during this round.
            int versionBefore = this.lastSeenVersion;
            int counterBefore = this.lastSeenCounter;
            Logger.debug(MainThreadWatchdog.TAG, strings[1]);
            this.handler.post(this.postedTask);
            MainThread.schedule(this.periodicTask);
            int remainingMs = this.intervalMs;
            int sleepMs;
            // While a stack listener is set, the wait runs in steps of Log.stackIntervalMs;
            // otherwise it is one step of intervalMs. For example, intervalMs 5000 with a 3000
            // step sleeps twice (remaining 5000, then 2000, then -1000), so a round can last
            // longer than intervalMs.
            if (Log.stackListener != null && Log.stackIntervalMs > 0) {
                sleepMs = Log.stackIntervalMs;
            } else {
                sleepMs = this.intervalMs;
            }

            while (remainingMs > 0 && !this.isInterrupted()) {
                try {
                    Thread.sleep(sleepMs);
                } catch (InterruptedException e) {
                    // sleep() clears the interrupt flag; set it again so the checks below stop the thread
                    this.interrupt();
                    // With branchFlag zero the inner loop stops at once, and the isInterrupted
                    // check after it then ends the thread.
                    if (branchFlag == 0) {
                        break;
                    }
                }

                // While stack logging is enabled, log a sample on every wake-up
                if (Log.stackListener != null && Log.stackIntervalMs > 0) {
                    StackTraceReport sample = MainThreadWatchdog.stackTraceReport(new SortedSetAdapter(this));
                    Log.logStack(sample.summary + "" + sample.details);
                }

                remainingMs -= sleepMs;
                // A nonzero branchFlag cuts the wait to a single sleep step per round.
                if (branchFlag != 0) {
                    break;
                }
            }

            if (this.isInterrupted()) {
                break;
            }

            // With a debugger attached and branchFlag zero, the thread exits instead of checking
            // the counters.
            if (Debug.isDebuggerConnected() && branchFlag == 0) {
                break;
            }

            Logger.debug(MainThreadWatchdog.TAG, strings[2] + this.lastSeenVersion + strings[3] + versionBefore);
            Logger.debug(MainThreadWatchdog.TAG, strings[9] + this.lastSeenCounter + strings[10] + counterBefore);
            // Either counter unchanged counts as blocked; both must advance for the round to pass.
            if (this.lastSeenVersion == versionBefore || this.lastSeenCounter == counterBefore) {
                StackTraceReport report = MainThreadWatchdog.stackTraceReport(new SortedIdSet(this));
                String reason;
                // Reason order: an unchanged counter (only while branchFlag is zero), then a
                // summary containing strings[5], else the default strings[0].
                if (this.lastSeenCounter == counterBefore && branchFlag == 0) {
                    reason = strings[4];
                } else if (report.summary.contains(strings[5])) {
                    reason = strings[7];
                } else {
                    reason = strings[0];
                }

                String stack = report.summary + "" + report.details;
                MainThreadWatchdog.agent.getErrorReporter().report(ErrorType.MAIN_THREAD_BLOCKED, new BlockedThreadEvent(this, reason, stack));
                Logger.debug(MainThreadWatchdog.TAG, strings[13] + reason);
                Logger.debug(MainThreadWatchdog.TAG, strings[14] + stack);
                Logger.debug(MainThreadWatchdog.TAG, strings[8] + report.summary);
                Logger.debug(MainThreadWatchdog.TAG, strings[6] + report.details);
                // With branchFlag zero the thread stops after its first report, so one thread
                // reports at most once.
                if (branchFlag == 0) {
                    break;
                }
            }

            if (branchFlag != 0) {
                break;
            }
        }

        Logger.debug(MainThreadWatchdog.TAG, strings[12]);
    }

    /**
     * Each setter returns the stored value, so a call can serve as an expression.
     */
    static int setLastSeenVersion(RefreshThread thread, int value) {
        thread.lastSeenVersion = value;
        return value;
    }

    static int getLastSeenVersion(RefreshThread thread) {
        return thread.lastSeenVersion;
    }

    static int setLastSeenCounter(RefreshThread thread, int value) {
        thread.lastSeenCounter = value;
        return value;
    }

    static int getLastSeenCounter(RefreshThread thread) {
        return thread.lastSeenCounter;
    }
}
