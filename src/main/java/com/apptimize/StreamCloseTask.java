/*
 * Closes the holder's stream if one is open and clears the field on success. An I/O or runtime
 * failure is logged and passed to the holder's error listener.
 */
package com.apptimize;

import java.io.IOException;

class StreamCloseTask extends BaseTask {
    @Override
    public void run() {
        // A null stream returns at once, so a second run after a successful close does nothing.
        if (outer.stream == null) {
            return;
        }
        try {
            outer.stream.close();
            // The field is cleared only after close returns; if close throws, the field keeps the
            // stream and a later run tries again.
            outer.stream = null;
        }  catch (IOException ex) {
            Logger.error(StreamHolder.TAG, StreamCloseTask.errorMessages[0], ex);
            outer.errorListener.onError(ex);
        }  catch (RuntimeException ex) {
            Logger.error(StreamHolder.TAG, StreamCloseTask.errorMessages[1], ex);
            outer.errorListener.onError(ex);
        }
    }

    StreamCloseTask(StreamHolder outer) {
        this.outer = outer;
    }

    final StreamHolder outer;
    private final static String[] errorMessages;
    // Strings are stored XOR-masked with a five-value key.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                case 0:
                    key = 10;
                    break;

                case 1:
                    key = 116;
                    break;

                case 2:
                    key = 41;
                    break;

                case 3:
                    key = 47;
                    break;

                default:
                    key = 107;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        errorMessages = decoded;
    }
}
