/*
 * Concrete RangeBuilder whose self() returns this. Its build() yields a RangeAttribute.
 */
package com.apptimize;

class TimedBuilder extends RangeBuilder<TimedBuilder> {
    protected TimedBuilder(Constants constants) {
        super(constants);
    }

    @Override
    protected TimedBuilder self() {
        return this;
    }
}
