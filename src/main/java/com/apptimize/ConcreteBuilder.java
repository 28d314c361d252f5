/*
 * Concrete TypedBuilder whose self() returns this, so the inherited setters chain before build().
 */
package com.apptimize;

public class ConcreteBuilder extends TypedBuilder<ConcreteBuilder> {
    protected ConcreteBuilder(Constants constants) {
        super(constants);
    }

    @Override
    public ConcreteBuilder self() {
        return this;
    }
}
