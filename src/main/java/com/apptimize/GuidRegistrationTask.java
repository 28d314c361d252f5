/*
 * Logs the app key and asks the parent's API client to register the parent's GUID under that key,
 * handing over a callback built on this task.
 */
package com.apptimize;

class GuidRegistrationTask extends BaseTask {
    @Override
    public void run() {
        // The app key is read from the parent's outer object when the task runs, not when the task
        // is built.
        Logger.info(GuidService.TAG, logPrefix + parent.outer.appKey);
        parent.apiClient.registerGuid(parent.outer.appKey, parent.guid, new GuidRegistrationCallback(this));
    }

    GuidRegistrationTask(GuidHolder parent) {
        this.parent = parent;
    }

    final GuidHolder parent;

    private static final String logPrefix;
    // Strings are stored XOR-masked with a five-value key.
    static {
        // Each character is XORed with the key for its index mod 5, so indexes 4 and 9 both take
        // the default key.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 92;
                break;

            case 1:
                key = 64;
                break;

            case 2:
                key = 46;
                break;

            case 3:
                key = 20;
                break;

            default:
                key = 22;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        logPrefix = new String(chars).intern();
    }
}
