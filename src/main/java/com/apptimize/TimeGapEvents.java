package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Written when an event's wall-clock time is well before the last one's: the clock was set back. */
class TimeGapEvents extends AttributeBase {
    private final long start;
    private final long duration;
    private final String sessionId;
    private final long from;
    private final long to;

    static CoreBuilderBase<?> newBuilder() {
        return new CoreBuilder(Constants.TIME_GAP);
    }

    TimeGapEvents(CoreBuilderBase<?> builder) {
        super(builder);
        start = builder.start;
        duration = builder.duration;
        sessionId = builder.sessionId;
        from = builder.from;
        to = builder.to;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("start", start).put("duration", duration).put("session", sessionId).put("from", from).put("to", to);
    }
}
