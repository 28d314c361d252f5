/*
 * Fluent builder that collects named Property values and wraps them in a PropertyMap; putting a
 * repeated key replaces the earlier value.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {
    private Map<String, Property<?>> params = new HashMap<String, Property<?>>();

    public ParamsBuilder put(String key, Property<?> value) {
        params.put(key, value);
        return this;
    }

    public PropertyMap build() {
        return new PropertyMap(params);
    }
}
