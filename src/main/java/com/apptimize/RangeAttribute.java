package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Written after an upload: the server's time and the first and last sequence numbers of the batch. */
class RangeAttribute extends AttributeBase {
    private final long start;
    private final long end;
    private final long step;

    static RangeBuilder<?> newBuilder() {
        return new TimedBuilder(Constants.SYSTEM);
    }

    RangeAttribute(RangeBuilder<?> builder) {
        super(builder);
        start = builder.start;
        end = builder.end;
        step = builder.step;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("serverTime", start).put("first", end).put("last", step);
    }
}
