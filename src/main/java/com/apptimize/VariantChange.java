package com.apptimize;

import org.json.JSONObject;

/** One change of an {@link ObservedVariant}, as its JSON, with the id of the experiment it belongs to. */
class VariantChange {
    final JSONObject json;
    long experimentId = -1;

    VariantChange(JSONObject json) {
        this.json = json;
    }

    void setExperimentId(long experimentId) {
        this.experimentId = experimentId;
    }
}
