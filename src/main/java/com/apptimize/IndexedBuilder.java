/*
 * Concrete LevelBuilder whose self() returns this. Its build() yields an IntegerAttribute.
 */
package com.apptimize;

class IndexedBuilder extends LevelBuilder<IndexedBuilder> {
    protected IndexedBuilder(Constants constants) {
        super(constants);
    }

    @Override
    protected IndexedBuilder self() {
        return this;
    }
}
