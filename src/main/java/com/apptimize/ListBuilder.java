/*
 * Concrete FilterBuilder whose self() returns this. Its build() yields a FilterAttribute.
 */
package com.apptimize;

class ListBuilder extends FilterBuilder<ListBuilder> {
    protected ListBuilder(Constants constants) {
        super(constants);
    }

    @Override
    protected ListBuilder self() {
        return this;
    }
}
