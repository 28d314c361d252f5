/*
 * Supplies the Messenger held by the library singleton and logs a warning under the service's tag
 * when that Messenger is null. The null is still returned to the caller. The warning text is
 * decoded once, when the class loads.
 */
package com.apptimize;

import android.os.Messenger;

class MessengerTask extends Provider<Messenger> {
    final ApptimizeService service;
    private static final String logMessage;

    static {
        // XOR-decodes the literal with a repeating five-value key
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The index modulo 5 cycles through the five key values. For example, position 7 gives
            // 7 % 5 = 2, so it uses the third value, 41.
            switch (index % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // intern() returns the canonical pooled instance of the decoded text.
        logMessage = new String(chars).intern();
    }

    MessengerTask(ApptimizeService apptimizeService) {
        this.service = apptimizeService;
    }

    @Override
    public Messenger provide() {
        Messenger messenger = Apptimize.getInstance().getMessenger();
        if (messenger == null) {
            Logger.warn(ApptimizeService.TAG, logMessage);
        }
        return messenger;
    }
}
