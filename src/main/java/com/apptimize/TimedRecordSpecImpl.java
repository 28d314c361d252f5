/*
 * Concrete TimedRecordSpec whose self returns this, so chained setters keep this type.
 */
package com.apptimize;

class TimedRecordSpecImpl extends TimedRecordSpec<TimedRecordSpecImpl> {
    protected TimedRecordSpecImpl(Constants constants) {
        super(constants);
    }

    @Override
    protected TimedRecordSpecImpl self() {
        return this;
    }
}
