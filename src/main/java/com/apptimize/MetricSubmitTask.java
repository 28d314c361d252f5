/*
 * Records the numeric metric value carried by the owning SubmitMetricTask into the client manager,
 * unless the runtime rejects the call at verbose log level. A missing manager or a null metric
 * name is logged as an error, and nothing is recorded.
 */
package com.apptimize;

class MetricSubmitTask extends BaseTask {
    // String table, XOR-decoded once at class load
    private static final String[] strings = {"", "", ""};
    final SubmitMetricTask owner;

    static {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode(strings[i]);
        }
    }

    MetricSubmitTask(SubmitMetricTask task) {
        this.owner = task;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ mask(i));
        }
        return new String(chars).intern();
    }

    /**
     * Five-value repeating key; for example, index 5 wraps to case 0 and gives 41.
     */
    private static int mask(int index) {
        switch (index % 5) {
            case 0:
                return 41;
            case 1:
                return 9;
            case 2:
                return 12;
            case 3:
                return 76;
            default:
                return 117;
        }
    }

    @Override
    public void run() {
        // With no runtime the rejection check is skipped and recording goes ahead; the manager
        // null check below still applies.
        if (Apptimize.runtime == null || !Apptimize.runtime.isCallRejected(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, strings[1])) {
            if (Apptimize.manager == null) {
                Logger.error(Apptimize.logTag, strings[0]);
            } else if (this.owner.metricName == null) {
                Logger.error(Apptimize.logTag, strings[2]);
            } else {
                Apptimize.manager.recordNumber(this.owner.metricName, this.owner.value);
            }
        }
    }
}
