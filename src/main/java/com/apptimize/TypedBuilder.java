/*
 * Builder base whose build() passes the builder to a new EmptySerializedAction. It adds no
 * settings of its own.
 */
package com.apptimize;

public abstract class TypedBuilder<T extends TypedBuilder<T>> extends BaseBuilder<T, EmptySerializedAction> {
    public TypedBuilder(Constants constants) {
        super(constants);
    }

    @Override
    public EmptySerializedAction build() {
        return new EmptySerializedAction(this);
    }
}
