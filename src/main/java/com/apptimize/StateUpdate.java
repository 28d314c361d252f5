package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Metadata that the dashboard sends to preview on the device (applied as the pending state, undone by a flush). */
final class StateUpdate {
    final MetadataDocument metadata;

    private StateUpdate(MetadataDocument metadata) {
        this.metadata = metadata;
    }

    /** @throws MessageException when the JSON is not metadata that this SDK can apply */
    static StateUpdate fromJson(JSONObject json, AppAgent agent) throws MessageException, JSONException {
        try {
            return new StateUpdate(MetadataDocument.fromJson(json, agent));
        } catch (RuntimeException e) {
            throw new MessageException("Unusable metadata from the dashboard", e);
        }
    }

    /** The experiments of the metadata. */
    List<RuleSource> getRuleSources() {
        return new ArrayList<RuleSource>(metadata.getExperiments());
    }
}
