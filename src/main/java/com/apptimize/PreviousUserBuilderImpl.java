/*
 * Concrete builder whose self() returns itself, so chained setUserId calls keep this type.
 */
package com.apptimize;

class PreviousUserBuilderImpl extends PreviousUserBuilder<PreviousUserBuilderImpl> {
    protected PreviousUserBuilderImpl(Constants constants) {
        super(constants);
    }

    @Override
    protected PreviousUserBuilderImpl self() {
        return this;
    }
}
