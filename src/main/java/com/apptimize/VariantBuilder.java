/*
 * Adds a name, an ActionKey config and a property map to the shared builder settings. Its build()
 * passes the builder to a new SerializedAction.
 */
package com.apptimize;

import java.util.Map;

public abstract class VariantBuilder<T extends VariantBuilder<T>> extends BaseBuilder<T, SerializedAction> {
    /**
     * The config stays null until setConfig is called, and name and properties stay null until
     * they are set.
     */
    ActionKey config;
    String name;
    Map<String, Object> properties;

    public VariantBuilder(Constants constants) {
        super(constants);
    }

    public T setName(String str) {
        this.name = str;
        return self();
    }

    public T setConfig(ActionKey actionKey) {
        this.config = actionKey;
        return self();
    }

    public T setProperties(Map<String, Object> map) {
        this.properties = map;
        return self();
    }

    @Override
    public SerializedAction build() {
        return new SerializedAction(this);
    }
}
