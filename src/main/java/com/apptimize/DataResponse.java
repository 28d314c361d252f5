package com.apptimize;

import org.json.JSONObject;

/** A property override of a config: the ValueKey's key and the value to set (for image keys, the image's URI). */
final class DataResponse extends Action {
    static final String KEY = "key";

    DataResponse(JSONObject json) {
        super(json);
    }

    String getHandlerName() {
        return json.optString(KEY);
    }

    Property<?> getProperty() {
        return Property.of(getHandlerName());
    }

    Object getData() throws TrackingException {
        if (!json.has(ValueKey.VALUE)) {
            throw new TrackingException(getHandlerName());
        }
        return json.opt(ValueKey.VALUE);
    }
}
