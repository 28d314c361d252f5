/*
 * Concrete ListAttributeBuilder whose self() returns this, so the inherited setters chain.
 */
package com.apptimize;

class NamedBuilder extends ListAttributeBuilder<NamedBuilder> {
    protected NamedBuilder(Constants constants) {
        super(constants);
    }

    @Override
    protected NamedBuilder self() {
        return this;
    }
}
