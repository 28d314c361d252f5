/*
 * Builder base whose build() passes the builder itself to a new ContentAttribute. Subclasses
 * supply self().
 */
package com.apptimize;

public abstract class ContentBuilder<T extends ContentBuilder<T>> extends BaseBuilder<T, ContentAttribute> {
    public ContentBuilder(Constants constants) {
        super(constants);
    }

    @Override
    public ContentAttribute build() {
        return new ContentAttribute(this);
    }
}
