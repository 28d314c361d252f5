/*
 * Adds a string key and a value map to the shared builder settings. Its build() passes the builder
 * to a new PropertiesAttribute.
 */
package com.apptimize;

import java.util.Map;

public abstract class PropertiesBuilder<T extends PropertiesBuilder<T>> extends BaseBuilder<T, PropertiesAttribute> {
    String key;
    Map<String, Object> values;

    public PropertiesBuilder(Constants constants) {
        super(constants);
    }

    public T setKey(String str) {
        this.key = str;
        return self();
    }

    /**
     * Keeps the caller's map reference rather than a copy.
     */
    public T setValues(Map<String, Object> map) {
        this.values = map;
        return self();
    }

    @Override
    public PropertiesAttribute build() {
        return new PropertiesAttribute(this);
    }
}
