/*
 * Concrete VariantBuilder whose self() returns this. Its build() yields a SerializedAction.
 */
package com.apptimize;

class VariantBuilderImpl extends VariantBuilder<VariantBuilderImpl> {
    protected VariantBuilderImpl(Constants constants) {
        super(constants);
    }

    @Override
    protected VariantBuilderImpl self() {
        return this;
    }
}
