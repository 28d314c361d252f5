/*
 * Attribute made of a name and a map of values. It is built by an anonymous PropertiesBuilder with
 * Constants.PROPERTIES and written as "name" plus a "values" JSON object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A named set of user attributes. */
class PropertiesAttribute extends AttributeBase {
    private final String key;
    private final Map<String, Object> values;

    @SuppressWarnings({"rawtypes", "unchecked"})
    static PropertiesBuilder<?> newBuilder() {
        // The anonymous subclass supplies self(), which the builder's chained setters return.
        return new PropertiesBuilder(Constants.PROPERTIES) {
            @Override
            protected PropertiesBuilder self() {
                return this;
            }
        };
    }

    PropertiesAttribute(PropertiesBuilder<?> builder) {
        super(builder);
        key = builder.key;
        // A null map becomes an empty one, so writeJson always has a map to convert.
        values = builder.values == null ? Collections.<String, Object>emptyMap() : builder.values;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("name", key).put("values", JsonUtils.toJsonObject(values));
    }
}
