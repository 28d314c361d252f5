/*
 * Attribute that writes a timestamp from its spec into JSON and, when the spec's metadata has both
 * a start and an end set, also writes the metadata value.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An attribute that contains a single long value and an optional metadata value.
 */
class TimedJsonRecord extends AttributeBase {

    private final long timestamp;
    private final RecordMeta meta;

    public static TimedRecordSpec<?> create() {
        return new TimedRecordSpecImpl(Constants.TIMED_DEFAULT);
    }

    protected TimedJsonRecord(TimedRecordSpec<?> spec) {
        super(spec);
        this.timestamp = spec.timestamp;
        this.meta = spec.recordMeta;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("", timestamp);
        // The metadata value is written only when meta is non-null and neither start nor end is
        // -1; for example, start 0 with end -1 writes the timestamp alone.
        if (meta != null && meta.getStart() != -1L && meta.getEnd() != -1L) {
            json.put(KEY_NAME, meta.getValue());
        }
    }

    /**
     * Reverses the XOR encoding of the string constant.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask repeats every five characters and is chosen by the index modulo 5.
            switch (i % 5) {
                case 0:
                    mask = 116;
                    break;
                case 1:
                    mask = 9;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 77;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Decoded once when the class initializes, so writeJson reuses the same interned string on
     * every call.
     */
    private static final String KEY_NAME = decode("");
}
