/*
 * Concrete CoreBuilderBase whose self() returns this, so the inherited setters chain.
 */
package com.apptimize;

class CoreBuilder extends CoreBuilderBase<CoreBuilder> {
    protected CoreBuilder(Constants constants) {
        super(constants);
    }

    @Override
    protected CoreBuilder self() {
        return this;
    }
}
