/*
 * Waits a bounded time for the shared metadata latch to be released, but only when the core's
 * metadata config enables waiting. It then logs how long the whole step took since the owner
 * recorded its start time. The timeout comes from the owner's options: a null timeout skips the
 * wait, and an interrupt restores the thread's interrupt flag and moves on. If the latch is still
 * open afterwards, the owner's stored reason is logged as an error.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

class MetadataWaitTask extends BaseTask {
    // String table, XOR-decoded once at class load
    private static final String[] strings = {"", "", "", "", "", "", "", "", "", ""};
    final MetadataStartupTask owner;
    /**
     * Start time in milliseconds supplied by the caller; run subtracts it from the current time
     * for the timing log.
     */
    final long waitForMetadataStart;

    static {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode(strings[i]);
        }
    }

    MetadataWaitTask(MetadataStartupTask task, long waitStart) {
        this.owner = task;
        this.waitForMetadataStart = waitStart;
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
                return 13;
            case 1:
                return 95;
            case 2:
                return 44;
            case 3:
                return 83;
            default:
                return 93;
        }
    }

    @Override
    public void run() {
        if (Apptimize.core.getMetadataConfig().isWaitEnabled()) {
            try {
                Long timeout = this.owner.options.getUpdateMetaDataTimeout();
                if (timeout == null) {
                    Logger.verbose(Apptimize.logTag, strings[3]);
                } else {
                    // Out-of-range timeouts fall back to 5000 ms
                    if (timeout.longValue() <= 0 || timeout.longValue() > 5000) {
                        Logger.warn(Apptimize.logTag, strings[2] + timeout + strings[9] + 5000 + "");
                        timeout = Long.valueOf(5000);
                    }
                    Logger.verbose(Apptimize.logTag, strings[5] + timeout + strings[4] + System.currentTimeMillis());
                    // await returns on release or after the timeout; its result is ignored, so the
                    // count check below decides whether metadata arrived in time.
                    Apptimize.metadataLatch.await(timeout.longValue(), TimeUnit.MILLISECONDS);
                    Logger.verbose(Apptimize.logTag, strings[8] + System.currentTimeMillis());
                }
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets code further up still see the interruption
                // after this catch handles it.
                Thread.currentThread().interrupt();
                Logger.exception(Apptimize.logTag, strings[1], e);
            }
            if (Apptimize.metadataLatch.getCount() > 0) {
                Logger.error(Apptimize.logTag, this.owner.reason.getMessage());
            }
        } else if (this.owner.options.getUpdateMetaDataTimeout() != null && Apptimize.metadataLatch.getCount() > 0) {
            Logger.info(Apptimize.logTag, strings[6]);
        }
        long currentTimeMillis = System.currentTimeMillis();
        Logger.logTiming(strings[7] + (currentTimeMillis - this.waitForMetadataStart) + strings[0]);
    }
}
