/*
 * Concrete builder that closes the self-type loop, so setUserId returns this type.
 */
package com.apptimize;

class KeyedRecordSpecImpl extends KeyedRecordSpec<KeyedRecordSpecImpl> {
    protected KeyedRecordSpecImpl(Constants constants) {
        super(constants);
    }

    @Override
    protected KeyedRecordSpecImpl self() {
        return this;
    }
}
